/*
 * Order screen where the intent's "type" decides whether orderNum is shown. The add and reduce
 * images step the whole number held in orderAmount, which never goes below 1. Every click first
 * passes through disabledView, which blocks that view for 500 ms. Only the add and reduce ids
 * change any state in onClick.
 */
package com.gc.savecert.ui;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.savecert.R;
import com.gc.savecert.utils.ToastyUtil;

/*下单页面*/
public class ConfirmOrderActivity extends BaseActivity implements View.OnClickListener {

    private TextView orderAmount, orderNum, orderFrom, orderType;
    private Button confirm;
    private ImageView orderAdd, orderReduce;
    /**
     * Read from the intent with default 0; 0 hides orderNum and any other value shows it.
     */
    private int type = 0;  //存证证书类型

    /**
     * 点击后使按钮在 500 毫秒内不可点击
     */
    public void disabledView(final View v) {
        v.setClickable(false);
        // The Handler uses the looper of the calling thread; clicks arrive on the main thread, so
        // clickability is restored there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setClickable(true);
            }
        }, 500L);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_confirm_order;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitle(1, getString(R.string.order_title), "");
        type = getIntent().getIntExtra("type", 0);
        orderAmount = (TextView) findViewById(R.id.orderAmount);
        orderNum = (TextView) findViewById(R.id.orderNum);
        orderFrom = (TextView) findViewById(R.id.orderFrom);
        orderType = (TextView) findViewById(R.id.orderType);
        orderAdd = (ImageView) findViewById(R.id.orderAdd);
        orderReduce = (ImageView) findViewById(R.id.orderReduce);

        confirm = (Button) findViewById(R.id.confirm);


        orderAdd.setOnClickListener(this);
        orderReduce.setOnClickListener(this);
        confirm.setOnClickListener(this);


        if (type == 0) {
            orderNum.setVisibility(View.GONE);
        } else {
            orderNum.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View view) {
        // Runs before dispatch, so a second tap on the same view within 500 ms is ignored.
        disabledView(view);
        int id = view.getId();
        if (id == R.id.orderAdd) {
            // Parses the current text and adds one, e.g. "3" becomes "4"; the text must hold a
            // valid integer or parsing throws.
            orderAmount.setText(Integer.valueOf(orderAmount.getText().toString()) + 1 + "");
        } else if (id == R.id.orderReduce) {
            // Compares the text itself, so "2" goes to "1", and at "1" a toast asks for at least
            // one year instead of decrementing.
            if (!orderAmount.getText().toString().equals("1")) {
                orderAmount.setText(Integer.valueOf(orderAmount.getText().toString()) - 1 + "");
            } else {
                ToastyUtil.getInstance(this).toastInfo("请最少选择一年");
            }
        }
    }
}
