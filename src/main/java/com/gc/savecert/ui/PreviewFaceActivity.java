/*
 * Runs a face check for real-name verification. After the camera permission is granted, takePhoto
 * is posted with a 2 s delay, while a SurfaceView's callback opens the camera and starts the
 * preview. Each captured frame goes through savePhoto, which writes and uploads the image, then
 * compares it with the ID card's name and number, then submits the ID card fields. getUserInfo
 * then refreshes the stored user and opens HomeActivity. An upload failure or a failed comparison
 * posts message 101, which takes another picture 5 s later. The camera, isPreview, imagePath,
 * idCardBean, imagePathList, currentUser and pos fields are shared across these callbacks.
 */
package com.gc.savecert.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gc.savecert.AppApplication;
import com.gc.savecert.Common.AppConfig;
import com.gc.savecert.Common.ConfigUtil;
import com.gc.savecert.R;
import com.gc.savecert.RequestInterface.CommonInterface;
import com.gc.savecert.bean.IDCardBean;
import com.gc.savecert.bean.LoginInfoBean;
import com.gc.savecert.bean.UserInfo;
import com.gc.savecert.bean.UserInfoBean;
import com.gc.savecert.http.HttpAction;
import com.gc.savecert.utils.AppManager;
import com.gc.savecert.utils.CommonUtil;
import com.gc.savecert.utils.FaceView;
import com.gc.savecert.utils.PermissionTool;
import com.gc.savecert.utils.PhoneImageUtils;
import com.gc.savecert.utils.SPMgr;
import com.gc.savecert.utils.ToastyUtil;
import com.lzy.okgo.model.HttpParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 人脸识别预览界面：拍照后进行人脸比对，比对通过后提交实名认证
 */
public class PreviewFaceActivity extends BaseActivity {
	private final String TAG = PreviewFaceActivity.class.getSimpleName();
	//照相
	private FaceView faceView;
	/**
	 * Set in surfaceCreated and reset to null only by releaseCamera(true), so takePhoto, the
	 * handler and the release paths each check for null or catch the failure.
	 */
	private Camera camera;
	/**
	 * Assigned true only after startPreview succeeds; every release path needs this flag and a
	 * non-null camera.
	 */
	private boolean isPreview = false;
	private int position;
	/**
	 * Passed to ActivityCompat.requestPermissions with request code 1 by requestCameraPermission.
	 */
	final String[] PERMISSION = new String[]{Manifest.permission.CAMERA};
	/**
	 * Path of the raw capture; the upload and comparison callbacks delete it once the server has
	 * answered.
	 */
	private String imagePath;
	/**
	 * Path returned by PhoneImageUtils.amendRotatePhotoHj; this file, not imagePath, is what gets
	 * uploaded.
	 */
	private String filePath;
	/**
	 * Read from the "info" extra; supplies the name and ID number for the comparison and every
	 * field of the real-name form.
	 */
	private IDCardBean idCardBean;
	private Map<String, String> map;
	/**
	 * Replaced by the "list" extra; the real-name form reads index 1 and then index 0, so it needs
	 * at least two entries.
	 */
	private ArrayList<String> imagePathList = new ArrayList<>();
	private Map<String, String> notaryMap;
	private int retry = 3;
	private LoginInfoBean currentUser;
	private String roleId;
	private String notaryId;
	private String imageBase64;
	private HttpAction httpAction;

	/**
	 * Message 101 is the retry path: it takes a picture directly, with no autofocus or size setup,
	 * and if the camera is null it posts itself again every 5 s.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(@NonNull Message msg) {
			super.handleMessage(msg);
			if (msg.what == 101) {
				if (null == camera) {
					sendEmptyMessageDelayed(101, 5000);
					return;
				}
				// Android stops the preview after takePicture, so the callback restarts it after
				// savePhoto has handed off the data.
				camera.takePicture(null, null, new Camera.PictureCallback() {

					@Override
					public void onPictureTaken(byte[] data, Camera camera) {

						try {
							savePhoto(data);
							camera.stopPreview();
							camera.startPreview();

						} catch (Exception e) {
						}
					}
				});
			}
		}
	};

	/**
	 * With isClear true the camera is released and nulled; with false the preview is only stopped
	 * and restarted.
	 */
	private void releaseCamera(boolean isClear) {
		if (null == camera) return;
		camera.stopPreview();
		if (isClear) {
			// Clears the preview callback before release so no frame is delivered to a released
			// camera.
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		} else {
			camera.startPreview();
		}
	}

	private boolean hasStoragePermission(Context context) {
		int write = context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (write == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		return false;
	}

	private void requestCameraPermission() {
		int checkSelfPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
		if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, PERMISSION, 1);
		} else {
			Log.i(TAG, "权限申请ok");
		}
	}
	/**
	 * Creates one directory level under the app's external files dir and returns it with a
	 * trailing slash, so savePhoto can append a file name directly.
	 */
	private String getPhotoDirectory() {
		String fileRealPath = getExternalFilesDir(null).getAbsolutePath();
		File file = new File(fileRealPath + "/MyRecorderCameraCz/");

		if (!file.exists()) {
			file.mkdir();
		}
		return file.toString() + "/";
	}
	/**
	 * Overrides Context.deleteFile but takes a full path; it deletes only an existing regular file
	 * and returns false for a directory or a missing path.
	 */
	@Override
	public boolean deleteFile(String path) {
		boolean flag = false;
		File file = new File(path);
		// 路径为文件且不为空则进行删除
		if (file.isFile() && file.exists()) {
			flag = file.delete();
		}
		return flag;
	}
	@Override
	protected int getContentViewLayoutID() {
		return R.layout.activity_preview_face;
	}

	@Override
	protected void initViewsAndEvents() {
		initTitle(1, getString(R.string.face), "");
		 // This shared instance uploads the photo and runs the comparison and real-name posts;
		 // getUserInfo creates its own HttpAction.
		 httpAction = new HttpAction().getInstance(getApplicationContext());
		idCardBean = (IDCardBean) getIntent().getSerializableExtra("info");

		imagePathList = getIntent().getStringArrayListExtra("list");

		RelativeLayout cl_root = (RelativeLayout) findViewById(R.id.cl_root);
		faceView = (FaceView) findViewById(R.id.fv_title);
		Handler handler = new Handler();
		int permission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);
		if (permission != PackageManager.PERMISSION_GRANTED) {
			PermissionTool.getInstance().requestPermission(this, CommonUtil.CAMERA_PERSSION, new PermissionTool.IPermissionsCallBck() {
				@Override
				public void premissionsCallback(boolean acquirePermissionSuccess) {
					// If permission is denied, no capture is ever scheduled from here.
					if (!acquirePermissionSuccess) return;

					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							takePhoto();
						}
					}, 2000);
				}
			}, android.Manifest.permission.CAMERA);
		} else {
			// The 2 s delay gives surfaceCreated time to open the camera before takePhoto calls
			// getParameters.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					takePhoto();
				}
			}, 2000);
		}
		SurfaceView surfaceView = new SurfaceView(this);
		// -1 is MATCH_PARENT for both sizes, and -1 in addRule is RelativeLayout.TRUE.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		surfaceView.setLayoutParams(params);

		// Index 0 puts the preview beneath every other child of cl_root, so the FaceView overlay
		// draws on top.
		cl_root.addView(surfaceView, 0);
		SurfaceHolder holder = surfaceView.getHolder();
		holder.setFormat(PixelFormat.TRANSPARENT);
		holder.addCallback(mSurfaceCallback);
	}

	@RequiresApi(api = Build.VERSION_CODES.M)
	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request code 0 with result 1, the activity finishes unless overlay permission is
		// granted.
		if (requestCode == 0) {
			if (resultCode == 1) {
				if (!Settings.canDrawOverlays(this)) {
					toastErro("授权失败");
					finish();
				} else {
					toastInfo("授权成功");
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Releases the camera and FaceView after the default back handling, then finishes
		// explicitly.
		super.onBackPressed();
		faceView.destroyView();
		if (null != camera && isPreview) {
			try {
				releaseCamera(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		faceView.destroyView();
		if (null != camera && isPreview) {
			try {
				releaseCamera(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Removing pending 101 messages stops a scheduled retake from running after the activity
		// is gone.
		if (null != mHandler && mHandler.hasMessages(101)) {
			mHandler.removeMessages(101);
		}
		super.onDestroy();

	}

	/**
	 * Nothing in the shown code changes this from 0, so the check in onKeyDown compares against
	 * the epoch time and keys reach super.
	 */
	long touchTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is consumed only within 2000 ms of touchTime; otherwise it goes to super.
		if (System.currentTimeMillis() - touchTime <= 2000) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}


	private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				// Opens camera id 1 and rotates the display by 90 degrees; any failure is
				// swallowed and isPreview stays false.
				camera = Camera.open(1);
				camera.setDisplayOrientation(90);
				camera.setPreviewDisplay(holder);
				camera.startPreview();
				isPreview = true;
			} catch (IOException | RuntimeException ioe) {

			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Releases the camera whenever the surface goes away, so a new surface must reopen it
			// in surfaceCreated.
			if (camera != null && isPreview) {
				try {
					releaseCamera(true);
				} catch (Exception ex) {
				}
			}
		}
	};
	/**
	 * Index of the role that getUserInfo marks as real-named; it stays 0 if no enabled "普通角色" role
	 * is found.
	 */
	private int pos=0;
/**
 * Called only after the real-name post succeeds. It sends the matched roleId with an empty
 * notaryId, and on code 200 it updates the saved user, the app-wide user info and the isRealname
 * flag, then opens HomeActivity.
 */
public void	getUserInfo(){
	currentUser = SPMgr.getInstance(this).getUser();
	String currentRoleId = "";
	if (currentUser != null) {
		if(currentUser.getRole()!=null) {
			// The last match wins: if enabled roles at indices 0 and 2 both carry the name, roleId
			// and pos come from index 2.
			for (int i = 0; i < currentUser.getRole().size(); i++) {
				if (currentUser.getRole().get(i).getEnabledMark() != 0) {
					if ("普通角色".equals(currentUser.getRole().get(i).getRoleName())) {
						currentRoleId = currentUser.getRole().get(i).getRoleId();
						pos = i;
					}
				}
			}
		}
	}
	HttpParams params = new HttpParams();
	params.put("roleId", currentRoleId);
	params.put("notaryId", "");
	HttpAction httpAction = new HttpAction(PreviewFaceActivity.this);
	httpAction.getFrom(true, "获取用户信息", ConfigUtil.GetUserInfo, params, new CommonInterface() {
		@Override
		public void failed(String error) {
			Log.d(TAG, "getUserInfo failed");

			hideProgress();
			toastErro("获取用户信息失败");
		}

		@Override
		public void success(String result) {
			Log.d(TAG, "getUserInfo success");
			hideProgress();
			try {
				UserInfoBean userInfoBean = JSON.parseObject(result, UserInfoBean.class);
				UserInfo userInfo = new UserInfo();
				if (userInfoBean.getCode() == 200) {
					// Marks the role at pos as real-named and then persists the whole user object.
					currentUser.getRole().get(pos).setIsRealname(1);
					SPMgr.getInstance(PreviewFaceActivity.this).saveUser(currentUser);
					//切换角色页面进入则需切换主页面身份
					if (getIntent().getBooleanExtra("fromSwitch", false)) {
						// Flips userType between 1 and 2 when the activity was opened from role
						// switching; any other value is left unchanged.
						if (SPMgr.getInstance(PreviewFaceActivity.this).getIntElement("userType") == 1) {
							SPMgr.getInstance(PreviewFaceActivity.this).putIntElement("userType", 2);
						} else if (SPMgr.getInstance(PreviewFaceActivity.this).getIntElement("userType") == 2) {
							SPMgr.getInstance(PreviewFaceActivity.this).putIntElement("userType", 1);
						}
					}
					userInfo.setIdCard(userInfoBean.getData().getIdCard());
					userInfo.setName(userInfoBean.getData().getUserName());
					if (!TextUtils.isEmpty(userInfoBean.getData().getHeadIcon())) {
						AppConfig.headerIcon = userInfoBean.getData().getHeadIcon();
					}
					AppApplication.instance.getUserInfo().setInstitutionType(userInfoBean.getData().getInstitutionType());
					AppApplication.instance.getUserInfo().setIdCard("" + userInfoBean.getData().getIdCard());
					AppApplication.instance.getUserInfo().setName("" + userInfoBean.getData().getUserName());
					SPMgr.getInstance(PreviewFaceActivity.this).saveUserInfo(userInfo);
					// Activities tracked by AppManager are finished before HomeActivity is
					// started.
					AppManager.getAppManager().finishAllActivity();
					SPMgr.getInstance(PreviewFaceActivity.this).putIntElement("isRealname", 1);
					Intent intent = new Intent(PreviewFaceActivity.this, HomeActivity.class);
					startActivity(intent);

				} else {
					Log.e(TAG, "登录失败:" + "获取人员信息失败");
					hideProgress();
					toastErro("获取用户信息失败");
				}
			} catch (Exception e) {
				Log.e(TAG, "登录失败:" + e.getMessage());
				hideProgress();
				toastErro("获取用户信息失败");
			}
		}
	});
}
	/**
	 * Names the file by time to the second, so two captures in the same second share a path and
	 * the second overwrites the first.
	 */
	public void savePhoto(byte[] data) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		Date date = new Date();
		String tempFileName = sdf.format(date);
		imagePath = getPhotoDirectory() + tempFileName + ".png";
		try {
			//将拍摄的图片的字节数组写入文件
			FileOutputStream outputStream = new FileOutputStream(imagePath);
			outputStream.write(data);
			outputStream.flush();
			outputStream.close();
			filePath = PhoneImageUtils.amendRotatePhotoHj(imagePath,this);
			// Chain on success: upload, face comparison, real-name submission, then getUserInfo;
			// each step starts only from the previous step's success callback.
			httpAction.postImage(ConfigUtil.uploadImage, filePath, new HttpAction.uploadLoadFile() {
				@Override
				public void downLoadProgress(long currentSize, int progress) {

				}

				@Override
				public void failed(String error) {
					deleteFile(imagePath);
					hideProgress();
					toastErro("验证失败，5秒后重新拍照");
					// Upload failure schedules a retake through message 101 after 5 s.
					mHandler.sendEmptyMessageDelayed(101,5000);
				}

				@Override
				public void success(final String path, String name, String bucketName) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("name", idCardBean.getName());
					jsonObject.put("idCard", idCardBean.getIdCard());
					jsonObject.put("image", path);
					// The comparison receives the uploaded file's path as a URL, not image bytes.
					jsonObject.put("image_type", "url");
					httpAction.post(true, "", ConfigUtil.FaceComparison, jsonObject.toJSONString(), new CommonInterface() {

						@Override
						public void failed(String error) {
							deleteFile(imagePath);
							toastErro("验证失败，5秒后重新拍照");
							mHandler.sendEmptyMessageDelayed(101,5000);
						}

						@Override
						public void success(String result) {
							deleteFile(imagePath);
							JSONObject jsonObject = (JSONObject) JSON.parse(result);
							// Only code 200 counts as a match; any other code schedules a retake.
							if (jsonObject.getInteger("code") == 200) {

							   //上传用户实名信息
								JSONObject jsonObject1 = new JSONObject();
								jsonObject1.put("birthday",idCardBean.getBirth());
								jsonObject1.put("address",idCardBean.getAddress());

								// "女" maps to 0; any other value, including null, maps to 1.
								if ("女".equals(idCardBean.getSex())){
									jsonObject1.put("gender",0);
								}else {
									jsonObject1.put("gender",1);
								}
								jsonObject1.put("nation",idCardBean.getNation());
								jsonObject1.put("idCard",idCardBean.getIdCard());
								jsonObject1.put("registeAddress",idCardBean.getAddress());
								jsonObject1.put("userName",idCardBean.getName());
								// Joins the two ID card image paths as index 1, a comma, then
								// index 0.
								jsonObject1.put("idCardImg",imagePathList.get(1)+","+imagePathList.get(0));
								httpAction.postForm(true, "", ConfigUtil.UpDataRealName, jsonObject1.toJSONString(), new CommonInterface() {

									@Override
									public void failed(String error) {
										deleteFile(imagePath);
										toastErro("实名认证失败");
									}
									@Override
									public void success(String result) {

										try {
											JSONObject jsonObject = JSON.parseObject(result);
											// If "success" is missing, unboxing the null Boolean
											// throws and the catch reports failure.
											boolean success = jsonObject.getBoolean("success");
											if (success){
												if (!isFinishing()) {
													ToastyUtil.getInstance(PreviewFaceActivity.this).toastInfo("实名认证成功");
												}
												//刷新用户信息
												getUserInfo();


											}else {
												toastErro("实名认证失败");
												Log.e(TAG, jsonObject.getString("data"));
											}
										} catch (Exception e) {
											Log.e(TAG, e.getMessage());
										  toastErro("实名认证失败");
										}


									}
								});
							} else {
                                Log.d(TAG,""+jsonObject.getString("msg"));
								toastErro("验证失败，5秒后重新拍照");
								mHandler.sendEmptyMessageDelayed(101,5000);
							}

						}
					});

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs whether or not writing or uploading succeeded, so every capture vibrates.
			Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
			// Durations in ms: wait 0, vibrate 200, pause 150, vibrate 200; repeat index -1 plays
			// it once.
			long[] pattern = {0, 200, 150, 200}; // 停止 开启 停止 开启
			vibrator.vibrate(pattern, -1);
		}
	}
	/**
	 * Reads the file into a buffer sized by available() and encodes it without line breaks;
	 * returns null for an empty path or if reading fails.
	 */
	public static String imageToBase64(String imagePath) {
		if (TextUtils.isEmpty(imagePath)) return null;
		InputStream in = null;
		byte[] data = null;
		String encode = null;
		try {
			in = new FileInputStream(imagePath);
			data = new byte[in.available()];
			in.read(data);
			encode = Base64.encodeToString(data, Base64.NO_WRAP);
			Log.i("zhaohan le",String.valueOf(encode.length()));
			// Logs roughly the decoded byte count: 800 characters gives 800 - 800/8*2 = 600.
			Log.i("zhaohan size",String.valueOf(encode.length()-encode.length()/8*2));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != in) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return encode;
	}

	/**
	 * Full capture path used for the first shot: picture size, rotation and autofocus are set up
	 * before takePicture; retakes go through message 101 instead.
	 */
	public void takePhoto() {
		if (isFinishing()) return;
		showProgress("保存图片提交中...");
		Camera.Parameters params;
		try {
			// A null camera makes getParameters throw; the catch returns without capturing.
			params = camera.getParameters();
		} catch (Exception ex) {
			if (null != camera) {
				camera.stopPreview();
			}
			return;
		}
		List<Camera.Size> picsizelist = params.getSupportedPictureSizes();
		// 取第一个宽度不小于480的尺寸，找不到时取倒数第二个（或唯一的）尺寸
		int i = 0;
		int previous = 0;
		// For widths [320, 400, 640, 1280] the loop stops at 640. For [320, 400, 440] it runs off
		// the end and previous falls back to 400. The last entry is never checked, so [320, 640]
		// yields 320. A single size yields index 0.
		for (i = 0; i < picsizelist.size() - 1; ++i) {
			if (picsizelist.get(i).width >= 480) {
				break;
			}
			previous = i;
		}
		if (i >= picsizelist.size() - 1) {
			i = previous;
		}

		params.setPictureSize(picsizelist.get(i).width, picsizelist.get(i).height);
		// Asks the camera to rotate the captured image by 180 degrees.
		params.setRotation(180);
		camera.setParameters(params);
		camera.autoFocus(new Camera.AutoFocusCallback() {
			@Override
			public void onAutoFocus(boolean b, Camera camera) {
				// A picture is taken only when focus succeeds; a failed focus takes nothing, and
				// nothing here schedules another attempt.
				if (b && camera != null) {
					camera.takePicture(null, null, new Camera.PictureCallback() {

						@Override
						public void onPictureTaken(byte[] data, Camera camera) {
							try {
								savePhoto(data);
								camera.stopPreview();
								camera.startPreview();

							} catch (Exception e) {
							}
						}
					});
				}
			}
		});
	}
}
