/*
 * Shows one evidence-storage order, fetched from the server by the unitGuid in the launching
 * intent, and decides from the order's status what the user can do with it. startSeach parses the
 * response into certificateBean, fills the detail views and wires the buttons for giving up,
 * committing, paying, renewing, renaming, opening the report PDF and previewing or downloading the
 * stored file. A payment starts at showPay, which records the order number and type that mHandler
 * later reads; getOrder_money asks the server for a pay order and hands it to the Alipay or WeChat
 * helper. showDownLoadDialog resumes partial downloads using sizes kept in SPMgr.
 */
package com.gc.savecert.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gc.savecert.Common.ConfigUtil;
import com.gc.savecert.MyView.MyPopwindow;
import com.gc.savecert.MyView.SelfDialog;
import com.gc.savecert.MyView.TakePhotoPopWin;
import com.gc.savecert.R;
import com.gc.savecert.RequestInterface.OnRequestListener;
import com.gc.savecert.bean.BaseResponseBean;
import com.gc.savecert.bean.CertificateBean;
import com.gc.savecert.bean.MovInfo;
import com.gc.savecert.bean.OderBean;
import com.gc.savecert.database.SQLiteDatabaseHelper;
import com.gc.savecert.http.DownLoad.HttpDownListener;
import com.gc.savecert.http.DownLoad.OkHttpDownUtil;
import com.gc.savecert.http.HttpAction;
import com.gc.savecert.utils.Alipay;
import com.gc.savecert.utils.AppManager;
import com.gc.savecert.utils.BitmapUtils;
import com.gc.savecert.utils.CommonUtil;
import com.gc.savecert.utils.DateUtil;
import com.gc.savecert.utils.DialogUtils;
import com.gc.savecert.utils.DpUtil;
import com.gc.savecert.utils.GlideUtils;
import com.gc.savecert.utils.MovieUtil;
import com.gc.savecert.utils.MyOnclickClickListener;
import com.gc.savecert.utils.NetUtil;
import com.gc.savecert.utils.PermissionTool;
import com.gc.savecert.utils.SPMgr;
import com.gc.savecert.utils.TimeUtil;
import com.gc.savecert.utils.WechatPay;
import com.gc.savecert.wxapi.WXPayEntryActivity;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.lzy.okgo.model.HttpParams;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 显示订单详情的activity
 *
 */
public class OrderDetailActivity extends BaseActivity {

	private final String TAG = OrderDetailActivity.class.getSimpleName();
	private RelativeLayout order_image_layout;
	private LinearLayout order_filename_layout;
	/**
	 * Created only for status 1 orders, to count down the payment window; onDestroy cancels it so
	 * ticks stop touching views once the activity is gone.
	 */
	CountDownTimer countDownTimer;
	private TextView orderTypeTv, orderAddressName, orderAddressTime;
	private ImageView order_play, order_content,image_tag;
	private Button orderRenew, orderPay, order_commit, order_givup;
	/**
	 * Preview window for the stored file; a new one is made on each preview, and this field keeps
	 * the latest so onDestroy can cancel it.
	 */
	private MyPopwindow popwindow = null;
	private RelativeLayout relativeLayout;
	private LinearLayout order_two_bt;
	private TextView orderStarteTv, orderEndTv, orderSize, xufei,file_name_time;
	private TextView mTvViewCode, mTvViewCodeContent, orderTotalTime, order_progress, orderFileName;
	private RelativeLayout pay_show_pdf;
	private PDFView pdf_view;
	/**
	 * Order id read from the launching intent in startSeach; used for the detail request, the
	 * view-code check, give-up requests and lookups in orderBean.
	 */
	private String unitGuid = "";
	private Button seeOrderRepeat;
	private boolean invalid = false;
	private HttpAction httpAction;
	private TakePhotoPopWin takePhotoPopWin = null;
	/**
	 * Parsed detail response, replaced on every startSeach reply; the click handlers wired there
	 * read this field when clicked, so they always see the latest details.
	 */
	private CertificateBean certificateBean = null;
	/**
	 * Created lazily by showDownLoadDialog and kept for the activity's life, so the stop and
	 * cancel buttons act on the same downloader that started the transfer.
	 */
	private OkHttpDownUtil okHttpDownUtil = null;
	/**
	 * Report PDF URL, copied from certificateBean when the report is opened.
	 */
	String path = "";
	/**
	 * Display path of the loaded report PDF, set once the PDF viewer finishes loading; while it is
	 * non-empty, reopening the report shows the panel without downloading again, and downClick
	 * clears it.
	 */
	String download_path = "";
	/**
	 * Starts from the intent extra "type" (-1 if absent), is overwritten with the certificate type
	 * when details load, and again by showPay; going by the labels set in startSeach, 1 is photo,
	 * 2 video, 3 screen recording, 4 audio, 5 local upload and 6 remote desktop capture.
	 */
	private int type;//订单类型
	/**
	 * Order id that the payment result handler passes to PaySuccessActivity; set by showPay, and
	 * while it is empty the handler does not open that screen.
	 */
	private String order_number = "";
	private RelativeLayout itemPay_layout;

	private TextView itemPayContent;
	private TextView orderNumTv, orderMechanismTv,itemPayType;
	private TextView orderTimeTv, orderValidityTv, orderAddress, orderAddressLat;
	/**
	 * Static map shared by every instance, keyed by unitGuid; when it holds an entry for this
	 * order, commit forwards that OderBean and give-up takes its obEndTime instead of building new
	 * values.
	 */
	public static HashMap<String, OderBean> orderBean = new HashMap<>();
	/**
	 * Static flag set true once the views are initialised and set false after a give-up request
	 * returns, whether it succeeded or failed.
	 */
	public static boolean callback = false;

	private RelativeLayout rnlPayType;
	private RelativeLayout rnlPayNo;
	private TextView tvPayNo;
	private TextView tvPayType;

	/**
	 * Hides the report PDF panel without clearing download_path, so reopening the report shows the
	 * PDF already loaded instead of fetching it again.
	 */
	public void closeClick(View v) {
		pay_show_pdf.setVisibility(View.GONE);
	}

	/**
	 * Tells the user where the report PDF was saved, then clears download_path so the next opening
	 * of the report downloads it afresh. An empty path, when the viewer has not finished loading
	 * or the saved path has no "Android" part, gives the toast without a location.
	 */
	public void downClick(View v) {
		if (TextUtils.isEmpty(download_path)) {
			toastInfo("下载完成");
		} else {
			toastInfo("下载完成，路径：" + download_path);
		}
		download_path = "";
	}


	/**
	 * Message codes for mHandler: ALIPAY carries the Alipay result map as msg.obj, WXPAY is a
	 * polling tick while waiting for the WeChat result.
	 */
	private static final int ALIPAY = 1;
	private static final int WXPAY = 2;
	/**
	 * 处理支付宝、微信支付结果
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// The Handler is built with the activity's main looper, so the toasts and startActivity
		// calls below run on the UI thread. Both payment branches map type to a label sent as the
		// "type" extra and open the success screen only for types 1 to 4 with a non-empty
		// order_number; the orderType extra is 1 for Alipay and 2 for WeChat.
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ALIPAY:
				Log.d(TAG, msg.obj.toString());
				// The Alipay helper posts its raw result map; only resultStatus decides the
				// outcome, while result and memo are read but not used further.
				Map<String, String> result1 = (Map<String, String>) msg.obj;
				String rs = result1.get("resultStatus");
				String re = result1.get("result");
				String me = result1.get("memo");
				if (takePhotoPopWin != null) {
					takePhotoPopWin.dismiss();
				}
				// "9000" is success; "8000" means the result is still being confirmed, "6002" a
				// network error and "6001" a cancel, each shown only as a toast, and any other
				// status counts as a failure.
				if (TextUtils.equals(rs, "9000")) {
					toastInfo("支付成功");
					Intent intent = new Intent(OrderDetailActivity.this,
							PaySuccessActivity.class);
					String msgType = "录音";
					if (type == 1) {
						msgType = "拍照";
					} else if (type == 2) {
						msgType = "录像";
					} else if (type == 3) {
						msgType = "录屏";
					} else if (type == 4) {
						msgType = "录音";
					} else {
						// Types outside 1 to 4 stop here, after the success toast, without opening
						// the success screen.
						return;
					}
					intent.putExtra("type", msgType);
					if (TextUtils.isEmpty(order_number)) {
						return;
					}
					intent.putExtra("unitGuid", order_number);
					intent.putExtra("orderType", 1);
					intent.putExtra("order_result", 0);
					startActivity(intent);
				} else if (TextUtils.equals(rs, "8000")) {
					toastInfo("支付结果确认中");
				} else if (TextUtils.equals(rs, "6002")) {
					toastInfo("网络出错");
				} else if (TextUtils.equals(rs, "6001")) {
					toastInfo("交易取消");
				} else {
					toastInfo("支付失败");
				}
				break;
			// Keeps rescheduling itself every 200 ms until WXPayEntryActivity.code changes from
			// the value getOrder_money set before launching the WeChat payment.
			case WXPAY:
				// -1122 is the marker getOrder_money stores before the payment starts; any other
				// value means the result has arrived. Pending ticks are removed, and on code 0 the
				// marker is stored again so a later payment waits afresh; any non-zero code is
				// reported as a failure.
				if (WXPayEntryActivity.code != -1122) {
					mHandler.removeMessages(WXPAY);
					if (WXPayEntryActivity.code == 0) {
						toastInfo("支付成功");
						WXPayEntryActivity.code = -1122;
						Intent intent = new Intent(OrderDetailActivity.this,
								PaySuccessActivity.class);
						String msgType = "录音";
						if (type == 1) {
							msgType = "拍照";
						} else if (type == 2) {
							msgType = "录像";
						} else if (type == 3) {
							msgType = "录屏";
						} else if (type == 4) {
							msgType = "录音";
						} else {
							return;
						}
						intent.putExtra("type", msgType);
						intent.putExtra("orderType", 2);
						if (TextUtils.isEmpty(order_number)) {
							return;
						}
						intent.putExtra("unitGuid", order_number);
						intent.putExtra("order_result", 0);
						startActivity(intent);
					} else {
						Log.d(TAG, "微信支付失败");
						toastInfo("支付失败");
					}
				} else {
					// 微信支付结果尚未返回，稍后再查
					mHandler.sendEmptyMessageDelayed(WXPAY, 200);
				}
				break;
			}
		};
	};

	@Override
	protected int getContentViewLayoutID() {
		return R.layout.activity_detail_order;

	}

	@Override
	protected void initViewsAndEvents() {

		initTitle(1, getString(R.string.order_detail), "");
		// Replaced by the certificate type as soon as the details arrive; -1 when the launching
		// intent carries no type.
		type = getIntent().getIntExtra("type", -1);
		// Shared by startSeach, getOrder_money and the report download in this activity.
		httpAction = new HttpAction().getInstance(getApplicationContext());
		itemPayContent = (TextView) findViewById(R.id.itemPayContent);
		itemPayType = (TextView) findViewById(R.id.itemPayType);
		itemPay_layout = (RelativeLayout) findViewById(R.id.itemPay_layout);
		orderNumTv = (TextView) findViewById(R.id.orderNumTv);
		orderMechanismTv = (TextView) findViewById(R.id.orderMechanismTv);
		orderTimeTv = (TextView) findViewById(R.id.orderTimeTv);
		orderValidityTv = (TextView) findViewById(R.id.orderValidityTv);
		orderTypeTv = (TextView) findViewById(R.id.orderTypeTv);
		orderStarteTv = (TextView) findViewById(R.id.orderStarteTv);
		orderEndTv = (TextView) findViewById(R.id.orderEndTv);
		orderAddress = (TextView) findViewById(R.id.orderAddress);
		orderAddressLat = (TextView) findViewById(R.id.orderAddressLat);
		orderAddressTime = (TextView) findViewById(R.id.orderAddressTime);
		orderAddressName = (TextView) findViewById(R.id.orderAddressName);
		orderTotalTime = (TextView) findViewById(R.id.orderTotalTime);
		order_content = (ImageView) findViewById(R.id.order_content);
		orderRenew = (Button) findViewById(R.id.orderRenew);
		seeOrderRepeat = (Button) findViewById(R.id.seeOrderRepeat);
		orderPay = (Button) findViewById(R.id.orderPay);
		xufei = (TextView) findViewById(R.id.xufei);
		pdf_view = (PDFView) findViewById(R.id.pdf_view);
		pay_show_pdf = (RelativeLayout) findViewById(R.id.pay_show_pdf);
		order_two_bt = (LinearLayout) findViewById(R.id.order_two_bt);
		order_progress = (TextView) findViewById(R.id.order_progress);
		order_givup = (Button) findViewById(R.id.order_givup);
		order_commit = (Button) findViewById(R.id.order_commit);
		order_play = (ImageView) findViewById(R.id.order_play);
		order_image_layout = (RelativeLayout) findViewById(R.id.order_image_layout);
		orderSize = (TextView) findViewById(R.id.orderSize);
		order_filename_layout = (LinearLayout) findViewById(R.id.order_filename_layout);
		orderFileName = (TextView) findViewById(R.id.orderFileName);
		image_tag = (ImageView) findViewById(R.id.image_tag);
		 file_name_time = (TextView)findViewById(R.id.file_name_time);
		rnlPayType = (RelativeLayout) findViewById(R.id.rnl_pay_type);
		rnlPayNo = (RelativeLayout) findViewById(R.id.rnl_pay_no);
		tvPayNo = (TextView) findViewById(R.id.tv_pay_no);
		tvPayType = (TextView) findViewById(R.id.tv_pay_type);
		mTvViewCode = (TextView) findViewById(R.id.tv_view_code);
		mTvViewCodeContent = (TextView) findViewById(R.id.tv_view_code_content);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.order_layouts);


		// Loads the order details; every status-specific button is wired inside the response, so
		// those buttons do nothing until it returns. callback is set as soon as the request is
		// issued, not when it completes.
		startSeach();
		callback = true;

	}

	/**
	 * Asks the server for a pay order for unitGuid and launches the matching pay app with the
	 * returned data. payType 1 posts to the Alipay endpoint and 2 to the WeChat one; any other
	 * value leaves the URL empty and does nothing on success. Whether the pay app is installed is
	 * checked only after the server answers. Alipay reports back through the ALIPAY message; for
	 * WeChat the result marker is reset and WXPAY polling starts 200 ms later.
	 */
	public void getOrder_money(final int payType, String unitGuid) {
		// Closes the payment picker, if it is open, before the request starts.
		if (takePhotoPopWin != null && takePhotoPopWin.isShowing()) {
			takePhotoPopWin.dismiss();
		}
		HttpParams httpParams = new HttpParams();
		httpParams.put("unitGuid", unitGuid);
		String url = "";
		if (payType == 1) {
			url = ConfigUtil.Alipay;
		} else if (payType == 2) {
			url = ConfigUtil.WxPay;
		}
		httpAction.postForm(true, "", url, httpParams, new OnRequestListener<BaseResponseBean>() {
			@Override
			public void requestFailed(int code, String msg) {
				toastErro("订单生成失败");
			}

			@Override
			public void requestSuccess(BaseResponseBean bean) {
				if (payType == 1) {
					if (hasPay(1)) {
						Alipay alipay = new Alipay();
						try {
							// Exceptions from starting Alipay are only printed; the user sees no
							// message.
							alipay.zhifubaozhifu(mHandler, OrderDetailActivity.this, bean.getData());
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						toastWarn("请先安装支付宝");
					}
				} else if (payType == 2) {
					Log.d(TAG, "WechatPay: " + bean.getData().trim());
					if (hasPay(2)) {
						WXPayEntryActivity.code = -1122;
						WechatPay wechatPay = new WechatPay(OrderDetailActivity.this);
						wechatPay.weixinzhifu(bean.getData());
						mHandler.sendEmptyMessageDelayed(WXPAY, 200);
					} else {
						toastWarn("请先安装微信");
					}
				}

			}

			@Override
			public void requestFinish() {

			}

		});
	}

	/**
	 * 判断是否安装支付宝，微信
	 * @return true 为已经安装
	 *
	 * 1 支付宝
	 * 2 微信
	 *
	 */
	public boolean hasPay(int name) {

		if (name == 1) {

			Uri uri = Uri.parse("alipays://platformapi/startApp");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			ComponentName componentName = intent.resolveActivity(getPackageManager());
			return componentName != null;
		} else if (name == 2) {
			return isWxAppInstalledAndSupported(this);
		}
		return false;
	}


	/**
	 * Returns true when the WeChat SDK reports the app installed with a non-zero supported API
	 * level. If that check fails, it scans every installed package for the WeChat package name and
	 * returns true on a match, so an installed version the SDK does not support still counts as
	 * present.
	 */
	public boolean isWxAppInstalledAndSupported(Context context) {
		IWXAPI msgApi = WXAPIFactory.createWXAPI(context,
				"YOUR_WECHAT_APP_ID");
		Log.d("zpzp", "" + msgApi.getWXAppSupportAPI());
		boolean sIsWXAppInstalledAndSupported =  msgApi.isWXAppInstalled() && msgApi.getWXAppSupportAPI() != 0x00000000;


		if (!sIsWXAppInstalledAndSupported) {
			// Fallback scan, reached only when the SDK check above was false.
			List<PackageInfo> packagelist = context.getPackageManager().getInstalledPackages(0);
			if (packagelist != null) {
				for (int i = 0; i < packagelist.size(); i++) {
					PackageInfo pak = (PackageInfo) packagelist.get(i);
					//如果该包名存在，则说明已经安装了微信
					if (pak.packageName.equals("com.tencent.mm")) {
						return true;
					}
				}
			}
		}
		return sIsWXAppInstalledAndSupported;
	}

	/**
	 * Stops the payment countdown and closes the preview window before the base teardown, so
	 * neither keeps using this activity's views afterwards.
	 */
	@Override
	protected void onDestroy() {

		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (popwindow != null) {
			popwindow.cancel();
		}
		super.onDestroy();
	}


	/**
	 * 对TextView部分字体进行颜色的设置
	 *
	 * @param tv
	 * @param textStr
	 */
	public void setTextColor(TextView tv, String textStr) {
		// Colours three fixed character ranges, indices 2–3, 6–7 and 10–11, whatever the text
		// says, so the text must be at least 12 characters long or setSpan throws. For
		// "abcdefghijkl", "cd", "gh" and "kl" turn colour. In the payment prompt the first range
		// starts right after the two-character "请在" prefix.
		SpannableString msp = new SpannableString(textStr);
		// 从 哪个字符开始设置对应字体颜色
		msp.setSpan(new ForegroundColorSpan(Color.parseColor("#FF9191")), 2, 4,
				android.text.Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		msp.setSpan(new ForegroundColorSpan(Color.parseColor("#FF9191")), 6, 8,
				android.text.Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		msp.setSpan(new ForegroundColorSpan(Color.parseColor("#FF9191")), 10, 12,
				android.text.Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		tv.setText(msp);
	}


	/**
	 * Makes a view open a rename dialog; startSeach applies it to the file name text and its tag
	 * icon for statuses 2, 3, 7 and 8 only. The new name is posted with the order's unitGuid, and
	 * a 200 reply replaces the name on screen.
	 */
	public void setclick(final View view) {
		// 点击编辑
		view.setOnClickListener(new MyOnclickClickListener() {

			@Override
			public void mOnClick(View arg0) {
				final Dialog dialog = DialogUtils.getInstance().getCenterDialog(OrderDetailActivity.this, false, R.layout.rename_layout);
				final EditText rename_edt = (EditText) dialog.findViewById(R.id.rename_edt);
				Button cancel = (Button) dialog.findViewById(R.id.cancel);
				Button sure = (Button) dialog.findViewById(R.id.sure);
				// Drops an entire inserted chunk if any character in it is outside ASCII letters,
				// digits, underscore and the CJK range 4E00–9FA5; returning null keeps the input
				// as typed, returning an empty string discards it. Typing "a_1" passes, while
				// pasting "a-1" inserts nothing.
				InputFilter inputFilter = new InputFilter() {
					Pattern pattern = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5_]");

					@Override
					public CharSequence filter(CharSequence charSequence, int start, int end, Spanned spanned, int i2, int i3) {
						Matcher matcher = pattern.matcher(charSequence);
						if (!matcher.find()) {
							return null;
						} else {
							return "";
						}
					}
				};

				// Caps the name at 15 characters; filters run in array order, so the character
				// check sees each insertion before the length cap trims it.
				InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(15);
				rename_edt.setFilters(new InputFilter[]{inputFilter, lengthFilter});
				cancel.setOnClickListener(new MyOnclickClickListener() {

					@Override
					public void mOnClick(View v) {
						dialog.dismiss();
					}
				});
				sure.setOnClickListener(new MyOnclickClickListener() {

					@Override
					public void mOnClick(View v) {
						// An empty name keeps the dialog open and prompts for a name instead of
						// sending a request.
						if (rename_edt.getText().toString().isEmpty()) {
							Toasty.info(OrderDetailActivity.this, "请输入新的文件名称", 3000).show();
							return;
						}
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("name", rename_edt.getText().toString());
						// certificateBean is set here because this listener is only installed from
						// the detail response.
						jsonObject.put("unitGuid", certificateBean.getUnitGuid());
						String url = ConfigUtil.Rename;
						new HttpAction().getInstance(OrderDetailActivity.this).post(true, "文件修改中", url, jsonObject.toJSONString(), new OnRequestListener<BaseResponseBean>() {

							@Override
							public void requestSuccess(BaseResponseBean bean) {
								// Success is judged by the response code, not just by the request
								// completing; the screen shows the name that was sent.
								if (bean.getCode()==200){
									Toasty.info(OrderDetailActivity.this,"修改成功",3000).show();
									dialog.dismiss();
									orderFileName.setText(jsonObject.getString("name"));
								}else{
									Toasty.error(OrderDetailActivity.this,"修改失败，请重试",3000).show();
								}
							}

							@Override
							public void requestFinish() {

							}

							@Override
							public void requestFailed(int statuCode, String failInfo) {
								Toasty.error(OrderDetailActivity.this,"修改失败，请重试",3000).show();
							}
						});


						// The dialog closes as soon as the request is sent, so a failed rename is
						// reported only by toast and the success path finds the dialog already
						// closed.
						dialog.dismiss();
					}
				});
				dialog.show();

			}
		});
	}

	/**
	 * Downloads url into dirpath/name inside a progress dialog, resuming when SPMgr holds a
	 * partial size under the file name. A stored -1, or a size at or above the expected total,
	 * starts afresh after removing the old file and the stored size; a size strictly between zero
	 * and the total resumes from that offset. The expected total is certificateBean's file size
	 * times 1024. Back is consumed, so only the stop, cancel and close buttons end the dialog.
	 */
	public void showDownLoadDialog(final String url, final String dirpath, final String name) {
		// The network check runs before any dialog is shown, so an unreachable network ends here
		// with a toast.
		if (!NetUtil.ping()) {
			toastErro("网络异常");
			return;
		}

		// The dialog is attached to whichever activity AppManager reports as current, not
		// necessarily this one.
		final Dialog myDialog = DialogUtils.getInstance().getCenterDialog(AppManager.getAppManager().currentActivity(), R.layout.download_detail_dialog);
		myDialog.setCanceledOnTouchOutside(false);

		TextView download_dialog_stop = (TextView) myDialog.findViewById(R.id.download_dialog_stop);
		TextView download_dialog_cancel = (TextView) myDialog.findViewById(R.id.download_dialog_cancel);
		final ProgressBar progressbar = (ProgressBar) myDialog.findViewById(R.id.download_progress_bar);
		final TextView progressbar_text = (TextView) myDialog.findViewById(R.id.download_progress_text);
		final TextView fileDownloadInfo = (TextView) myDialog.findViewById(R.id.fileDownloadInfo);
		// This local view shadows the download_path field for the rest of the method.
		final TextView download_path = (TextView) myDialog.findViewById(R.id.download_path);
		Button download_known = (Button) myDialog.findViewById(R.id.download_known);
		final LinearLayout downloading = (LinearLayout) myDialog.findViewById(R.id.downloading);
		final RelativeLayout download_success = (RelativeLayout) myDialog.findViewById(R.id.download_success);

		// 屏蔽返回键
		myDialog.setOnKeyListener((dialog, keyCode, event) -> {
            // Returning true for Back consumes the key, so the dialog cannot be dismissed that
            // way; every other key passes through.
            return (keyCode == KeyEvent.KEYCODE_BACK);
        });


		// Stops the transfer but keeps the partial file and its stored size, so opening the same
		// name again resumes from there.
		download_dialog_stop.setOnClickListener(new MyOnclickClickListener() {

			@Override
			public void mOnClick(View mView) {
				if (okHttpDownUtil != null) {
					okHttpDownUtil.stop();
				}
				if (myDialog != null && myDialog.isShowing()) {
					myDialog.dismiss();
				}

			}
		});
		// Deletes the partial file, tears down the downloader, closes the dialog and, 500 ms
		// later, removes the stored size so the next attempt starts from zero.
		download_dialog_cancel.setOnClickListener(new MyOnclickClickListener() {

			@Override
			public void mOnClick(View mView) {
				//先把下载到的文件删除
				File file = new File(dirpath + "/" + name);
				if (file.exists()) {
					file.delete();
				}
				if (okHttpDownUtil != null) {
					okHttpDownUtil.destroy();
				}
				if (myDialog != null && myDialog.isShowing()) {
					myDialog.dismiss();
				}
				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Log.d("11111", "111111111111111");
						SPMgr.getInstance(OrderDetailActivity.this).removeElement(name);
					}
				}, 500);

			}
		});
		// Shown on the success panel; it only closes the dialog and leaves the file in place.
		download_known.setOnClickListener(new MyOnclickClickListener() {

			@Override
			public void mOnClick(View mView) {
				if (myDialog != null && myDialog.isShowing()) {
					myDialog.dismiss();
				}

			}
		});

		myDialog.show();

		/**
		 * 几种情况 1 第一次请求下载 2 第一次请求下载但是现在本地还有未下载完全的同名文件 3
		 * 第二次去下载文件，但是之前的下载任务已经结束了，可能中断了或者服务器拒绝了 4 第二次去下载文件，但是之前的下载任务还在继续
		 */
		String keyId = name;

		// Bytes already fetched for this name as recorded in SPMgr; the branches below treat -1 as
		// no record.
		long currentSzie = SPMgr.getInstance(OrderDetailActivity.this).getLongElement(keyId);

		// Worked: a file size of 2048 gives a total of 2,097,152, the unit the downloader's
		// progress callbacks are compared against.
		long totalSize = certificateBean.getFileSize() * 1024L;
		//情况1和情况2
		if (currentSzie >= totalSize || currentSzie == -1) {
			// 重新下载,如果有同名文件，先删除同名文件
			File file = new File(dirpath + "/" + name);
			if (file.exists()) {
				file.delete();
			}
			// The stored size is cleared along with the file, so a fresh start is not mistaken for
			// a resume on the next call.
			SPMgr.getInstance(OrderDetailActivity.this).removeElement(keyId);

			// Reused across calls, so stop and cancel act on the same downloader that is running.
			if (okHttpDownUtil == null) {
				okHttpDownUtil = new OkHttpDownUtil(OrderDetailActivity.this);
			}
			Log.d("Test", "下载路径 == " + dirpath + "/" + name + "当前大小：currentSzie" + currentSzie);
			//本地不存在文件夹的话先创立
			File filejia = new File(dirpath);
			// mkdirs creates every missing parent, so the download has a directory to write into.
			if (!filejia.exists()) {
				filejia.mkdirs();
			}

			progressbar.setProgress(0);
			progressbar_text.setText("0%");

			fileDownloadInfo.setText("文件总大小" + NetUtil.byteToMBUp(totalSize) + ",已下载 0M");
			// Starts at offset 0 for the full total; the callbacks arrive on the download thread,
			// hence the runOnUiThread wrapping.
			okHttpDownUtil.getRenewalDownRequest(url, totalSize, new File(dirpath + "/" + name), 0, new HttpDownListener() {
				@Override
				public void onFailure(Call call, Exception e, long mAlreadyDownLength) {
				}

				@Override
				public void onResponse(Call call, Response response, final long mTotalLength, final long mAlreadyDownLength) {
					// 此处注意，回调方法是在异步线程中执行的，如果要操作UI，需要执行在主线程中。
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							// Integer percentage, capped at 100 below. With 1,048,576 of 2,097,152
							// bytes done it gives 50; the multiply by 100 happens in long before
							// the cast.
							int progress = (int) (((mAlreadyDownLength * 100) / mTotalLength));
							progressbar.setProgress(progress >= 100 ? 100 : progress);
							progressbar_text.setText(progress >= 100 ? 100 + "%" : progress + "%");
							fileDownloadInfo.setText("文件总大小" + NetUtil.byteToMBUp(mTotalLength) + ",已下载 " + NetUtil.byteToMBUp(mAlreadyDownLength));
							// Counts as finished once at most 1024 bytes remain: with a total of
							// 2,097,152, 2,096,128 already switches to the success panel.
							if (mAlreadyDownLength + 1024 >= mTotalLength) {
								downloading.setVisibility(View.GONE);
								download_success.setVisibility(View.VISIBLE);
								// Shows the location from the "Android" directory onward, prefixed
								// with the phone storage label; a dirpath without "Android" leaves
								// the path text unset.
								if (!TextUtils.isEmpty(dirpath) && dirpath.indexOf("Android") >= 0) {
									String path = "手机存储" + File.separator + dirpath.substring(dirpath.indexOf("Android"), dirpath.length());
									download_path.setText("文件位置:\n" + path + "/" + name);
								}
							}

						}
					});
				}

				@Override
				public void onFailure(Call call, Exception e) {
					// Failures whose message says the socket was closed are ignored without a
					// message; any other failure gets a toast chosen by whether the network still
					// answers a ping.
					if (("Socket closed".equals(e.getMessage()) || "Socket is closed".equals(e.getMessage()))) {

					} else {
						// This callback runs on the download thread, so the toasts are posted to
						// the UI thread.
						if (!NetUtil.ping()) {
							runOnUiThread(() -> toastErro("网络异常，下载中断"));
						} else {
							runOnUiThread(() -> toastErro("文件下载失败，请重试"));
						}
					}
				}
			});

		} else if (currentSzie > 0 && currentSzie < totalSize) {
			//原有的下载任务还在继续
			int progress = (int) (((currentSzie * 100) / totalSize));
			// Shows the stored progress right away, before the resumed transfer reports; 512,000
			// of 2,048,000 bytes shows 25%.
			progressbar.setProgress(progress);
			progressbar_text.setText(progress + "%");
			fileDownloadInfo.setText("文件总大小" + NetUtil.byteToMBUp(totalSize) + ",已下载 " + NetUtil.byteToMBUp(currentSzie));

			if (okHttpDownUtil == null) {
				okHttpDownUtil = new OkHttpDownUtil(OrderDetailActivity.this);
			}

			// Continues from currentSzie towards totalSize into the same file; its callbacks do
			// the same work as the fresh-download ones above.
			okHttpDownUtil.resumeNull(url, new File(dirpath + "/" + name), currentSzie, totalSize, new HttpDownListener() {
				@Override
				public void onFailure(Call call, Exception e, long mAlreadyDownLength) {

				}

				@Override
				public void onResponse(Call call, Response response, final long mTotalLength, final long mAlreadyDownLength) {
					// 此处注意，回调方法是在异步线程中执行的，如果要操作UI，需要执行在主线程中。
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							int progress = (int) (((mAlreadyDownLength * 100) / mTotalLength));
							progressbar.setProgress(progress >= 100 ? 100 : progress);
							progressbar_text.setText(progress >= 100 ? 100 + "%" : progress + "%");
							fileDownloadInfo.setText("文件总大小" + NetUtil.byteToMBUp(mTotalLength) + ",已下载 " + NetUtil.byteToMBUp(mAlreadyDownLength));
							if (mAlreadyDownLength + 1024 >= mTotalLength) {
								downloading.setVisibility(View.GONE);
								download_success.setVisibility(View.VISIBLE);
								if (!TextUtils.isEmpty(dirpath) && dirpath.indexOf("Android") >= 0) {
									String path = "手机存储" + File.separator + dirpath.substring(dirpath.indexOf("Android"), dirpath.length());
									download_path.setText("文件位置:\n" + path + "/" + name);
								}
							}

						}
					});
				}

				@Override
				public void onFailure(Call call, Exception e) {
					// Same closed-socket filter and toast choice as the fresh download.
					if (("Socket closed".equals(e.getMessage()) || "Socket is closed".equals(e.getMessage()))) {

					} else {
						if (!NetUtil.ping()) {
							runOnUiThread(() -> toastErro("网络异常，下载中断"));
						} else {
							runOnUiThread(() -> toastErro("文件下载失败，请重试"));
						}
					}
				}
			});

		}
	}

	/**
	 * Records the order number and type that mHandler uses when the payment result arrives, then
	 * shows the payment picker from the bottom of the "mm" view. Both fields must be set before a
	 * result comes back, since the success screen is built from them.
	 */
	public void showPay(int type, String unitGuid) {
		this.order_number = unitGuid;
		this.type = type;
		// 点击待支付按钮进行支付
		takePhotoPopWin = new TakePhotoPopWin(OrderDetailActivity.this, false, unitGuid);
		// 设置Popupwindow显示位置（从底部弹出）
		takePhotoPopWin.showAtLocation((View) findViewById(R.id.mm), Gravity.BOTTOM, 0, 0);

	}

	/**
	 * 校验查看码后预览或下载文件
	 */
	public void showViewCode(View v) {

		// Needs a stored file URL and a hidden commit button; status 6 shows the commit button, so
		// such orders get the same prompt as an order with no file.
		if (TextUtils.isEmpty(certificateBean.getObAnnex()) || order_commit.getVisibility() == View.VISIBLE) {
			toastInfo("请先提交订单");
			return;
		}


		// The server checks the view code held in the details against this order's id before
		// anything is shown or downloaded; a failed check toasts the server's message.
		Map<String, String> map = new HashMap<>();
		map.put("busiId", unitGuid);
		map.put("valCode", certificateBean.getValCode());

		HttpAction httpAction = new HttpAction().getInstance(OrderDetailActivity.this);
		httpAction.post(true, "", ConfigUtil.VALIDATE_VIEW_CODE, JSON.toJSONString(map), new OnRequestListener<BaseResponseBean>() {
			@Override
			public void requestSuccess(final BaseResponseBean bean) {
				Log.d(TAG, "requestSuccess");
				OrderDetailActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A new preview window each time; the field keeps the latest so onDestroy
						// can cancel it.
						popwindow = new MyPopwindow();
						// Only URLs starting with "http" go on to preview or download.
						if (TextUtils.isEmpty(certificateBean.getObAnnex()) || !certificateBean.getObAnnex().startsWith("http")) {
							Toasty.error(OrderDetailActivity.this, "文件地址不合法").show();
							return;
						}
						// The saved name is "<shown file name>+<certificate number>", or just the
						// number when no name is shown; "contract" and "C123" give
						// "contract+C123".
						String content = "";
						if (orderFileName != null && !orderFileName.getText().toString().isEmpty()) {
							content = content + orderFileName.getText().toString() + "+";
						}
						content = content + certificateBean.getCertificateNumber();
						final String fileUrl = certificateBean.getObAnnex();
						final String fileName = content;
						// A zero file size blocks both preview and download, since the download
						// total would be zero.
						if (certificateBean.getFileSize() == 0) {
							toastErro("文件大小为0，无法下载！");
							return;
						}


						// Local uploads and remote desktop captures cannot be previewed, so after
						// a confirmation and storage permission they go straight to
						// showDownLoadDialog.
						if (type == 5 || type == 6) {
							showOneDialog("", "当前文件格式不支持预览，点击确定可以直接下载", "确定", new BaseActivity.IOneDialogListener() {
								@Override
								public void clickLisenter() {
									PermissionTool.getInstance().requestPermission(OrderDetailActivity.this, CommonUtil.STORAGE_PERSSION, new PermissionTool.IPermissionsCallBck() {
										@Override
										public void premissionsCallback(boolean isPass) {
											if (!isPass) {
												return;
											}
											Log.e("Test", "开始下载=");
											String name;

											if (type == 1) {
												//照片
												name = fileName + ".jpg";
											} else if (type == 4) {
												//录音
												name = fileName + ".mp3";
											} else if (type == 3) {
												//录屏
												name = fileName + ".mp4";
											} else {
												//其他和录像
												String url = fileUrl;
												if (url.contains("?")) {
													String[] p = url.split("\\?");
													if (p.length > 0) {
														url = p[0];
													}
												}
												String name_ = url.split("/")[url.split("/").length - 1];
												Log.e("Test", "文件后缀为：" + name_);
												name_ = name_.substring(name_.indexOf("."), name_.length());
												name = fileName + name_;
											}

											// Files go under the app-specific external directory,
											// one subfolder per DateUtil.getTimeNowDD value; mkdir
											// creates only the base folder, and showDownLoadDialog
											// creates the dated one.
											String dirPath = getExternalFilesDir(null).getAbsolutePath() + "/易存链/";
											File file = new File(dirPath);
											file.mkdir();
											showDownLoadDialog(fileUrl, dirPath + DateUtil.getTimeNowDD(), name);
										}
									}, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
								}
							});
							return;
						}

						// Other types open in MyPopwindow; when it is dismissed, startSeach
						// fetches the order again and rewires the screen.
						popwindow.showpop(OrderDetailActivity.this, relativeLayout, OrderDetailActivity.this, type, fileUrl, fileName);
						popwindow.setmDismissListener(new MyPopwindow.DismissListener() {
							@Override
							public void onDismiss() {
								startSeach();
							}
						});
					}
				});
			}

			@Override
			public void requestFailed(int statuCode, String failInfo) {
				Log.d(TAG, "requestFailed " + statuCode + failInfo);
				toastErro(failInfo);
			}

			@Override
			public void requestFinish() {
			}
		});


	}

	/**
	 * Fetches the order by the intent's unitGuid and rebuilds the screen from the reply. The
	 * status picks the buttons and their actions: 0 shows give-up, 6 shows give-up and commit, 1
	 * counts down the payment window, 2, 7 and 8 allow renaming and the report, 3 offers renewal,
	 * and any other status is shown as expired with the rest of the screen left unfilled. It runs
	 * again whenever the preview window closes; setOnClickListener replaces listeners, so rewiring
	 * adds no duplicates.
	 */
	public void startSeach() {

		unitGuid = getIntent().getStringExtra("unitGuid");
		invalid = getIntent().getBooleanExtra("invalid", false);
		int comeFrom = getIntent().getIntExtra("comeFrom", 0);


		HttpParams httpParams = new HttpParams();
		httpParams.put("unitGuid", unitGuid);
		httpAction.getFrom(true, "正在获取订单详情", ConfigUtil.OderResult, httpParams, new OnRequestListener<BaseResponseBean>() {

			@Override
			public void requestSuccess(BaseResponseBean bean) {

				certificateBean = JSON.parseObject(bean.getData(), CertificateBean.class);

				if (certificateBean != null) {
					tvPayType.setText(certificateBean.getPayType());
					tvPayNo.setText(certificateBean.getPaySerialNumber());
					// The view-code line is built from the show_view_code string with the code and
					// the current count.
					mTvViewCodeContent.setText(getString(R.string.show_view_code, certificateBean.getValCode(), String.valueOf(certificateBean.getCurrentNum())));
				}
				int orderStatus = certificateBean.getOrderStatus();
				orderFileName.setText(certificateBean.getFileName() + "");
				// Renaming is enabled only for statuses 2, 3, 7 and 8.
				if (orderStatus==2||orderStatus==3||orderStatus==7||orderStatus==8){
					setclick(orderFileName);
					setclick(image_tag);
				}

				// Status 0 shows the give-up button and hides commit, though the commit listener
				// is still set.
				if (orderStatus == 0) {
					order_two_bt.setVisibility(View.VISIBLE);
					order_givup.setVisibility(View.VISIBLE);
					order_progress.setVisibility(View.GONE);
					order_commit.setVisibility(View.GONE);
					findViewById(R.id.order_three_bt).setVisibility(View.GONE);
					order_givup.setOnClickListener(new MyOnclickClickListener() {
						@Override
						public void mOnClick(View view) {
							final SelfDialog dialogSelfDialog = new SelfDialog(OrderDetailActivity.this, true);
							dialogSelfDialog.setTitle("警告");
							dialogSelfDialog.setMessage("放弃存证会导致存证流程中断且不能恢复，文件也会丢失，您是否确定放弃存证？");
							// Give-up posts the order back with orderStatus 4, zero payment and 3
							// years; obEndTime comes from the cached OderBean when it has one,
							// otherwise the current time formatted by TimeUtil.getTime_six.
							dialogSelfDialog.setYesOnclickListener("确认放弃", () -> {
								dialogSelfDialog.dismiss();
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("audioTime", "");
								jsonObject.put("certificatePayType", 1);
								jsonObject.put("certificateYears", 3);
								if (orderBean.get(unitGuid) != null && !TextUtils.isEmpty(orderBean.get(unitGuid).getObEndTime())) {
									jsonObject.put("obEndTime", orderBean.get(unitGuid).getObEndTime());
								} else {
									jsonObject.put("obEndTime", TimeUtil.getTime_six(System.currentTimeMillis()));
								}
								jsonObject.put("payMoney", "0");
								jsonObject.put("userType", SPMgr.getInstance(OrderDetailActivity.this).getIntElement("userType"));
								jsonObject.put("md5", "");
								jsonObject.put("orderStatus", 4);
								jsonObject.put("unitGuid", unitGuid);

								new HttpAction(OrderDetailActivity.this).post(false, "", ConfigUtil.OderSure, jsonObject.toJSONString(), new OnRequestListener<BaseResponseBean>() {
									@Override
									public void requestSuccess(BaseResponseBean bean) {
										// Only a successful request removes the local database
										// record of the order; either way callback is cleared and
										// the screen closes half a second later.
										SQLiteDatabaseHelper sqLiteDatabaseHelper = new SQLiteDatabaseHelper(OrderDetailActivity.this);
										sqLiteDatabaseHelper.delete(unitGuid);
										sqLiteDatabaseHelper.Close();
										callback = false;
										mHandler.postDelayed(new Runnable() {
											@Override
											public void run() {
												finish();
											}
										}, 500);
									}

									@Override
									public void requestFinish() {

									}

									@Override
									public void requestFailed(int statuCode, String failInfo) {
										callback = false;
										mHandler.postDelayed(new Runnable() {
											@Override
											public void run() {
												finish();
											}
										}, 500);
									}
								});
							});
							dialogSelfDialog.setNoOnclickListener("点错了", () -> dialogSelfDialog.dismiss());
							dialogSelfDialog.show();
							if (dialogSelfDialog.getTitleTv() != null) {
								dialogSelfDialog.getTitleTv().setVisibility(View.VISIBLE);
							}


						}
					});
					order_commit.setOnClickListener(new MyOnclickClickListener() {
						@Override
						public void mOnClick(View view) {
							// Needs a reachable network. A cached OderBean for this order is
							// forwarded with only the mechanism name updated; otherwise one is
							// built from the details with one year, no price and an empty md5,
							// adding the locally stored file id and size when the database has
							// them. Either way OrderActivity takes over and this screen finishes.
							if (!NetUtil.ping()) {
								Toasty.error(OrderDetailActivity.this, "网络异常，请检查").show();
								return;
							}
							if (orderBean.get(unitGuid) != null) {
								OderBean oderBean = orderBean.get(unitGuid);
								oderBean.setCertificateMechanism(certificateBean.getCertificateMechanismName());
								Intent intent = new Intent(OrderDetailActivity.this, OrderActivity.class);
								intent.putExtra("order", oderBean);
								startActivity(intent);
								finish();
							} else {
								//跳转到确认订单页面
								if (TextUtils.isEmpty(certificateBean.getUnitGuid())) {
									return;
								}
								OderBean oderBean = new OderBean();
								oderBean.setOrderId(certificateBean.getUnitGuid());
								oderBean.setUnitGuid(certificateBean.getUnitGuid());
								oderBean.setCertificateType(certificateBean.getCertificateType());
								oderBean.setPayMoney("");
								oderBean.setCertificateYears(1);
								oderBean.setCertificateMechanism(certificateBean.getCertificateMechanismName());
								oderBean.setUserType(certificateBean.getUserType());
								oderBean.setAudioTime(certificateBean.getAudioTime());
								SQLiteDatabaseHelper database = new SQLiteDatabaseHelper(OrderDetailActivity.this);
								MovInfo movInfo = database.query(certificateBean.getUnitGuid());
								if (movInfo != null) {
									// The local record's obAnnexID becomes the order's file
									// reference, with obAnnex only needing to be non-null; a
									// stored size of 0 leaves the file size unset.
									if (movInfo.obAnnex != null) {
										oderBean.setObAnnex(movInfo.obAnnexID);
									}
									if (movInfo.size != 0) {
										oderBean.setFileSize((int) movInfo.size);
									}

								}

								oderBean.setObEndTime(TimeUtil.getTime_Date(certificateBean.getObEndTime()));
								oderBean.setMd5("");

								Intent intent = new Intent(OrderDetailActivity.this, OrderActivity.class);
								intent.putExtra("order", oderBean);
								startActivity(intent);
								finish();
							}
						}
					});
				} else if (orderStatus == 1) {
					itemPay_layout.setVisibility(View.VISIBLE);

					seeOrderRepeat.setVisibility(View.GONE);
					orderRenew.setVisibility(View.GONE);

					// Remaining payment time in ms: 24 hours after payStartTime, minus now. A
					// start 2 hours ago leaves 79,200,000 ms, refreshed every second. If the
					// window has already passed the value is not positive and CountDownTimer goes
					// straight to onFinish.
					long time = certificateBean.getPayStartTime().getTime() + 24 * 60 * 60 * 1000 - new Date().getTime();
					String text = "请在" + TimeUtil.getDateToStringTwo(time / 1000) + " " + "内完成支付";
					setTextColor(itemPayContent, text);
					try {
						countDownTimer = new CountDownTimer(time, 1000) {

							@SuppressLint("SimpleDateFormat")
							@Override
							public void onTick(long millisUntilFinished) {
								String text = "请在" + TimeUtil.getDateToStringTwo(millisUntilFinished / 1000) + " "
										+ "内完成支付";
								setTextColor(itemPayContent, text);
							}

							@Override
							public void onFinish() {
								// Marks the pay row expired and hides the countdown text; the pay
								// button keeps its listener.
								cancel();
								toastWarn("订单已过期");
								itemPayType.setText("已过期");
								itemPayContent.setVisibility(View.GONE);

							}
						};
						countDownTimer.start();
					} catch (Exception e) {
						Log.d(TAG, e.getMessage());
					}

					orderPay.setOnClickListener(new MyOnclickClickListener() {
						@Override
						public void mOnClick(View arg0) {
							// Pays for the certificate's own type and id, which showPay stores for
							// the result handler.
							showPay(certificateBean.getCertificateType(), certificateBean.getUnitGuid());

						}
					});

				} else if (orderStatus == 2||orderStatus==7||orderStatus==8) {
					orderFileName.setClickable(true);
					image_tag.setVisibility(View.VISIBLE);
					itemPay_layout.setVisibility(View.GONE);
					// With comeFrom 1 the report button keeps whatever visibility it already has;
					// otherwise it shows only when isShowCertificate is not 1.
					if (comeFrom != 1) {

						if (certificateBean != null && certificateBean.getIsShowCertificate() == 1) {
							//展示了存证证书，就不要想查看存证报告了
							seeOrderRepeat.setVisibility(View.GONE);
						} else {
						seeOrderRepeat.setVisibility(View.VISIBLE);

						}
					}
					orderRenew.setVisibility(View.GONE);
					orderPay.setVisibility(View.GONE);

				} else if (orderStatus == 3) {
					orderFileName.setClickable(true);
					image_tag.setVisibility(View.VISIBLE);
					xufei.setVisibility(View.VISIBLE);
					orderPay.setVisibility(View.GONE);
					// The renewal notice shows the certificate end date; SimpleDateFormat here
					// uses the device's default locale.
					SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
					String data = format.format(certificateBean.getCertificateEndTime());
					setTextColor(xufei, "该笔存证将在" + data + "到期，过期后数据将会被清理，如需继续保存，请及时续费");
					orderRenew.setOnClickListener(new MyOnclickClickListener() {
						@Override
						public void mOnClick(View arg0) {
							// Builds a renewal order with certificatePayType 2, copying the
							// details and defaulting years to 1 and amount to "0.0" when the
							// server sent none; OrderActivity takes over and this screen closes.
							Intent intent = new Intent(OrderDetailActivity.this, OrderActivity.class);
							OderBean oderBean = new OderBean();
							oderBean.setAudioTime("");
							oderBean.setCertificatePayType(2);
							oderBean.setCertificateType(certificateBean.getCertificateType());
							if (certificateBean.getCertificateYears() == null) {
								oderBean.setCertificateYears(1);
							} else {
								oderBean.setCertificateYears(certificateBean.getCertificateYears());
							}
							oderBean.setLocationAddress(certificateBean.getLocationAddress());
							oderBean.setLocationTime(TimeUtil.getTime_Date(certificateBean.getLocationTime()));
							oderBean.setObAnnex(certificateBean.getObAnnex());
							oderBean.setObStartTime(TimeUtil.getTime_Date(certificateBean.getObStartTime()));
							oderBean.setObEndTime(TimeUtil.getTime_Date(certificateBean.getObEndTime()));
							if (certificateBean.getAmount() == null) {
								oderBean.setPayMoney("0.0");
							} else {
								oderBean.setPayMoney(certificateBean.getAmount());
							}
							oderBean.setStoneCity(certificateBean.isStoneCity());
							oderBean.setFileSize(certificateBean.getFileSize());
							oderBean.setUserType(SPMgr.getInstance(OrderDetailActivity.this).getIntElement("userType"));
							oderBean.setCertificateMechanism(certificateBean.getCertificateMechanismName());
							oderBean.setUnitGuid(certificateBean.getUnitGuid());
							intent.putExtra("order", oderBean);
							startActivity(intent);
							finish();
						}
					});

				} else if (orderStatus == 6) {
					// Same give-up and commit handling as status 0, except that the commit button
					// is visible here.
					order_givup.setVisibility(View.VISIBLE);
					order_commit.setVisibility(View.VISIBLE);
					order_progress.setVisibility(View.GONE);
					order_two_bt.setVisibility(View.VISIBLE);
					findViewById(R.id.order_three_bt).setVisibility(View.GONE);
					order_givup.setOnClickListener(new MyOnclickClickListener() {
						@Override
						public void mOnClick(View view) {
							final SelfDialog dialogSelfDialog = new SelfDialog(OrderDetailActivity.this, true);
							dialogSelfDialog.setTitle("警告");
							dialogSelfDialog.setMessage("放弃存证会导致存证流程中断且不能恢复，文件也会丢失，您是否确定放弃存证？");
							dialogSelfDialog.setYesOnclickListener("确认放弃", () -> {
								dialogSelfDialog.dismiss();
								// 放弃订单
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("audioTime", "" );
								jsonObject.put("certificatePayType", 1);
								jsonObject.put("certificateYears", 3);
								if (orderBean.get(unitGuid) != null && !TextUtils.isEmpty(orderBean.get(unitGuid).getObEndTime())) {
									jsonObject.put("obEndTime", orderBean.get(unitGuid).getObEndTime());
								} else {
									jsonObject.put("obEndTime", TimeUtil.getTime_six(System.currentTimeMillis()));
								}
								jsonObject.put("payMoney", "0");
								jsonObject.put("userType", SPMgr.getInstance(OrderDetailActivity.this).getIntElement("userType"));
								jsonObject.put("md5", "");
								jsonObject.put("orderStatus", 4);
								jsonObject.put("unitGuid", unitGuid);

								new HttpAction(OrderDetailActivity.this).post(false, "", ConfigUtil.OderSure, jsonObject.toJSONString(), new OnRequestListener<BaseResponseBean>() {
									@Override
									public void requestSuccess(BaseResponseBean bean) {
										SQLiteDatabaseHelper sqLiteDatabaseHelper = new SQLiteDatabaseHelper(OrderDetailActivity.this);
										sqLiteDatabaseHelper.delete(unitGuid);
										sqLiteDatabaseHelper.Close();
										callback = false;
										mHandler.postDelayed(new Runnable() {
											@Override
											public void run() {
												finish();
											}
										}, 500);
									}

									@Override
									public void requestFinish() {

									}

									@Override
									public void requestFailed(int statuCode, String failInfo) {
										callback = false;
										mHandler.postDelayed(new Runnable() {
											@Override
											public void run() {
												finish();
											}
										}, 500);
									}
								});
							});
							dialogSelfDialog.setNoOnclickListener("点错了", () -> dialogSelfDialog.dismiss());
							dialogSelfDialog.show();
							if (dialogSelfDialog.getTitleTv() != null) {
								dialogSelfDialog.getTitleTv().setVisibility(View.VISIBLE);
							}
						}
					});
					order_commit.setOnClickListener(new MyOnclickClickListener() {
						@Override
						public void mOnClick(View view) {
							if (!NetUtil.ping()) {
								Toasty.error(OrderDetailActivity.this, "网络异常，请检查").show();
								return;
							}
							if (orderBean.get(unitGuid) != null) {
								OderBean oderBean = orderBean.get(unitGuid);
								oderBean.setCertificateMechanism(certificateBean.getCertificateMechanismName());
								Intent intent = new Intent(OrderDetailActivity.this, OrderActivity.class);
								intent.putExtra("order", oderBean);
								startActivity(intent);
								finish();
							} else {
								//重新确认订单
								if (TextUtils.isEmpty(certificateBean.getUnitGuid())) {
									return;
								}
								OderBean oderBean = new OderBean();
								oderBean.setOrderId(certificateBean.getUnitGuid());
								oderBean.setUnitGuid(certificateBean.getUnitGuid());
								oderBean.setCertificateType(certificateBean.getCertificateType());
								oderBean.setPayMoney("");
								oderBean.setCertificateYears(1);
								oderBean.setCertificateMechanism(certificateBean.getCertificateMechanismName());
								oderBean.setUserType(certificateBean.getUserType());
								oderBean.setAudioTime(certificateBean.getAudioTime());
								SQLiteDatabaseHelper database = new SQLiteDatabaseHelper(OrderDetailActivity.this);
								MovInfo movInfo = database.query(certificateBean.getUnitGuid());
								if (movInfo != null) {
									if (movInfo.obAnnex != null) {
										oderBean.setObAnnex(movInfo.obAnnexID);
									}
									if (movInfo.size != 0) {
										oderBean.setFileSize((int) movInfo.size);
									}

								}

								oderBean.setObEndTime(TimeUtil.getTime_Date(certificateBean.getObEndTime()));
								oderBean.setMd5("");

								Intent intent = new Intent(OrderDetailActivity.this, OrderActivity.class);
								intent.putExtra("order", oderBean);
								startActivity(intent);
								finish();
							}
						}
					});
				} else {
					// 其他状态：订单已过期
					itemPay_layout.setVisibility(View.GONE);
					seeOrderRepeat.setVisibility(View.GONE);
					orderRenew.setVisibility(View.GONE);
					orderPay.setVisibility(View.GONE);
					// Returning skips the report wiring, the detail fields and the file preview
					// wiring, so only what the layout already holds is shown.
					toastErro("订单已过期");
					return;
				}
				// Statuses 0 and 6 keep the three-button row hidden; every other status reaching
				// here shows it.
				if (orderStatus != 0 && orderStatus != 6) {
					findViewById(R.id.order_three_bt).setVisibility(View.VISIBLE);
				}


				// 点击查看存证报告
				seeOrderRepeat.setOnClickListener(new MyOnclickClickListener() {

					@Override
					public void mOnClick(View arg0) {

						// Needs storage permission and a report URL. The panel is sized to the
						// screen height minus 40 dp and shown; if a PDF was loaded before and its
						// path not yet cleared by downClick, nothing is fetched again.
						PermissionTool.getInstance().requestPermission(OrderDetailActivity.this, CommonUtil.STORAGE_PERSSION, new PermissionTool.IPermissionsCallBck() {
							@Override
							public void premissionsCallback(boolean isPass) {
								if (!isPass) {
									return;
								}
								if (TextUtils.isEmpty(certificateBean.getCertificateReport())) {
									toastInfo("证书正在制作中，请稍后再来...");
									return;
								}

								path = certificateBean.getCertificateReport();
								DisplayMetrics dm = new DisplayMetrics();
								getWindowManager().getDefaultDisplay().getMetrics(dm);
								int height = dm.heightPixels;
								height = height - DpUtil.dp2px(40);
								RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
								pay_show_pdf.setLayoutParams(layoutParams);
								pay_show_pdf.setVisibility(View.VISIBLE);
								if (!TextUtils.isEmpty(download_path)) {
									return;
								}
								// 下载文件
								showProgress("加载中");
								// Saved under a name taken from the current time in milliseconds,
								// so each load writes a new file.
								httpAction.downLoadFile(path, System.currentTimeMillis() + ".pdf", new HttpAction.downLoadFile() {
									@Override
									public void success(final String path) {
										hideProgress();
										pdf_view.fromFile(new File(path)).enableSwipe(true).swipeHorizontal(false).enableDoubletap(true) // 是否允许双击翻转
												.defaultPage(0).enableAnnotationRendering(true)

												// pdf文档的密码
												.password(null).onLoad(new OnLoadCompleteListener() {

											@Override
											public void loadComplete(int nbPages) {
												// download_path becomes the saved path from
												// "Android" onward with the phone storage label in
												// front; "/storage/emulated/0/Android/data/x/a.pdf"
												// gives "手机存储/Android/data/x/a.pdf".
												if (!TextUtils.isEmpty(path) && path.indexOf("Android") >= 0) {
													download_path = "手机存储" + File.separator + path.substring(path.indexOf("Android"), path.length());
												}

											}
										}).load();
									}

									@Override
									public void failed(String msg) {
										hideProgress();
										Log.e("Test", "证书下载失败" + msg);
										toastErro("证书下载失败");

									}

									@Override
									public void downLoadProgress(long progress, int totalSize) {

									}
								});

							}
						}, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

					}
				});
				orderNumTv.setText(certificateBean.getCertificateNumber());
				orderMechanismTv.setText(certificateBean.getCertificateMechanismName());
				if (certificateBean.getCreateTime() != null) {
					orderTimeTv.setText(TimeUtil.getDateToStringOne(certificateBean.getCreateTime()));
				}
				if (certificateBean.getCreateTime() != null && certificateBean.getCertificateEndTime() != null) {
					orderValidityTv.setText(TimeUtil.getDateToString(certificateBean.getCreateTime()) + "~" + TimeUtil.getDateToString(certificateBean.getCertificateEndTime()));
				}
				// From here on type is the certificate's own type, which the preview and download
				// code reads.
				type = certificateBean.getCertificateType();
				if (type == 1) {
					orderTypeTv.setText("拍照");
					// Photos load straight from the file URL with erroimage as the fallback, and
					// no duration is shown.
					GlideUtils.display(OrderDetailActivity.this, R.mipmap.erroimage, order_content, certificateBean.getObAnnex());
					orderTotalTime.setVisibility(View.GONE);

				} else if (type == 2) {
					orderTypeTv.setText("录像");
				} else if (type == 3) {
					orderTypeTv.setText("录屏");
				} else if (type == 4) {
					orderTypeTv.setText("录音");
				} else if (type == 5) {
					orderTypeTv.setText("本地文件上传");
				} else if (type == 6) {
					orderTypeTv.setText("远程桌面取证");
				}
				orderStarteTv.setText(TimeUtil.getTime_Date(certificateBean.getObStartTime()));
				orderEndTv.setText(TimeUtil.getTime_Date(certificateBean.getObEndTime()));
				if (certificateBean.getFileSize()!=0){
					// Size in MB by integer division plus one: 2048 shows 3M and 500 shows 1M.
					orderSize.setText(certificateBean.getFileSize() / 1024 + 1 + "M");
				}else{
					orderSize.setText("0M");
				}

				orderAddress.setText(certificateBean.getLongitude());
				orderAddressLat.setText(certificateBean.getLatitude());
				orderAddressName.setText(certificateBean.getLocationAddress() + "(附近)");
				if (certificateBean.getLocationTime() != null) {
					orderAddressTime.setText(TimeUtil.getTime_Date(certificateBean.getLocationTime()));
				}

				// Types above 1 get a duration and a media icon or thumbnail; type 1 and anything
				// lower fall to the else branch.
				if (type > 1) {
					if (TextUtils.isEmpty(certificateBean.getAudioTime())) {
						orderTotalTime.setVisibility(View.GONE);
					} else {

						// The duration lookup runs off the UI thread; showTotalTime moves back to
						// the UI thread itself.
						new Thread(() -> showTotalTime(MovieUtil.getDurtime(certificateBean.getObAnnex()))).start();

					}
					if (type == 4) {
						order_content.setImageDrawable(getResources().getDrawable(R.mipmap.sound));
					} else if (type == 5 || type == 6) {
						order_content.setImageDrawable(getResources().getDrawable(R.mipmap.icon_file));
					} else {
						// Videos and screen recordings show a placeholder until a thumbnail is
						// made on a worker thread; if that throws, the placeholder stays and the
						// play icon is hidden.
						order_content.setBackgroundResource(R.mipmap.play_vedio);
						if (!TextUtils.isEmpty(certificateBean.getObAnnex())) {

							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										final Bitmap bitmap = BitmapUtils.createVideoThumbnail(certificateBean.getObAnnex(), 1);
										OrderDetailActivity.this.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												order_content.setBackgroundResource(0);
												order_content.setImageBitmap(bitmap);
												order_play.setVisibility(View.VISIBLE);
											}
										});
									} catch (Exception e) {
										OrderDetailActivity.this.runOnUiThread(new Runnable() {
											public void run() {
												order_content.setBackgroundResource(R.mipmap.play_vedio);
												order_play.setVisibility(View.GONE);
											}
										});
									}


								}
							}).start();

						}
					}


				} else {
					// Shows the start time in the end-time field, overwriting the end time set
					// above.
					orderEndTv.setText(TimeUtil.getTime_Date(certificateBean.getObStartTime()));
				}

				// Same gate and download path as showViewCode, but with no server-side view-code
				// check, anchored on order_layouts, and with no reload when the preview closes.
				order_image_layout.setOnClickListener(new MyOnclickClickListener() {

					@Override
					public void mOnClick(View v) {

						if (TextUtils.isEmpty(certificateBean.getObAnnex()) || order_commit.getVisibility() == View.VISIBLE) {
							toastInfo("请先提交订单");
							return;
						}

						popwindow = new MyPopwindow();
						RelativeLayout layouts = (RelativeLayout) OrderDetailActivity.this.findViewById(R.id.order_layouts);
						if (TextUtils.isEmpty(certificateBean.getObAnnex()) || !certificateBean.getObAnnex().startsWith("http")) {
							Toasty.error(OrderDetailActivity.this, "文件地址不合法").show();
							return;
						}
						String content = "";
						if (orderFileName != null && !orderFileName.getText().toString().isEmpty()) {
							content = content + orderFileName.getText().toString() + "+";
						}
						content = content + certificateBean.getCertificateNumber();
						final String fileUrl = certificateBean.getObAnnex();
						final String fileName = content;
						if (certificateBean.getFileSize() == 0) {
							toastErro("文件大小为0，无法下载！");
							return;
						}

						// Local uploads and remote desktop captures again skip preview and go to
						// the download dialog after confirmation and permission.
						if (type == 5 || type == 6) {
							showOneDialog("", "当前文件格式不支持预览，点击确定可以直接下载", "确定", new BaseActivity.IOneDialogListener() {
								@Override
								public void clickLisenter() {
									PermissionTool.getInstance().requestPermission(OrderDetailActivity.this, CommonUtil.STORAGE_PERSSION, new PermissionTool.IPermissionsCallBck() {
										@Override
										public void premissionsCallback(boolean isPass) {
											if (!isPass) {
												return;
											}
											Log.e("Test", "开始下载=");
											String name;

											if (type == 1) {
												//照片
												name = fileName + ".jpg";
											} else if (type == 4) {
												//录音
												name = fileName + ".mp3";
											} else if (type == 3) {
												//录屏
												name = fileName + ".mp4";
											} else {
												//其他和录像
												String url = fileUrl;
												if (url.contains("?")) {
													String[] p = url.split("\\?");
													if (p.length > 0) {
														url = p[0];
													}
												}
												String name_ = url.split("/")[url.split("/").length - 1];
												Log.e("Test", "文件后缀为：" + name_);
												name_ = name_.substring(name_.indexOf("."), name_.length());
												name = fileName + name_;
											}

											String dirPath = getExternalFilesDir(null).getAbsolutePath() + "/易存链/";
											File file = new File(dirPath);
											file.mkdir();
											showDownLoadDialog(fileUrl, dirPath + DateUtil.getTimeNowDD(), name);
										}
									}, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
								}
							});
							return;
						}

						// Other types preview in the popup anchored on order_layouts.
						popwindow.showpop(OrderDetailActivity.this, layouts, OrderDetailActivity.this, type, fileUrl, fileName);
					}
				});

			}

			@Override
			public void requestFinish() {

			}

			// A failed detail request leaves the screen as laid out, with no message.
			@Override
			public void requestFailed(int statuCode, String failInfo) {

			}
		});

	}

	/**
	 * Always writes on the UI thread, because it is called from a worker thread. A non-empty
	 * duration is shown as given; otherwise audioTime is trimmed: longer than 8 characters and
	 * containing "00:00:00:" keeps the last 5, so "00:00:00:01:23" gives "01:23"; other long
	 * values keep the last 8, and shorter ones are shown whole.
	 */
	private void showTotalTime(String time) {
		runOnUiThread(() -> {
			if (!TextUtils.isEmpty(time)) {
				orderTotalTime.setText("总时长：" + time);
			} else {
				if (certificateBean.getAudioTime().length() > 8) {
					if (certificateBean.getAudioTime().contains("00:00:00:")) {
						orderTotalTime.setText("总时长：" + certificateBean.getAudioTime().substring(certificateBean.getAudioTime().length() - 5));
					} else {
						orderTotalTime.setText("总时长：" + certificateBean.getAudioTime().substring(certificateBean.getAudioTime().length() - 8));
					}
				} else {
					orderTotalTime.setText("总时长：" + certificateBean.getAudioTime());
				}
			}
		});
	}

}
