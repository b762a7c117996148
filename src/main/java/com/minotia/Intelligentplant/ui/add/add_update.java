/*
 * Lets the user edit a stored device's name, location and picture, sends the changes to the
 * server, and writes the result back to the local database. onCreate runs initViews, initActionBar
 * and initData in that order; initData loads the device by the "mac" extra and fills the fields
 * from its JsonData. Tapping the picture opens a chooser popup, and the camera or gallery result
 * opens a crop popup whose chosen image is kept in bitmap. Post calls submitDevice, which either
 * updates at once or uploads bitmap first. The ApiClient callback chains the upload into the
 * update, then saves and closes the screen.
 */
package com.minotia.Intelligentplant.ui.add;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minotia.Intelligentplant.ble.ApiClient;
import com.minotia.Intelligentplant.ble.BleSessionManager;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.config.ImageLoaderConfig;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;
import com.minotia.Intelligentplant.database.DeviceDatabaseHelper;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.domain.JSON6400;
import com.minotia.Intelligentplant.domain.device;
import com.minotia.Intelligentplant.domain.severs;
import com.minotia.Intelligentplant.ui.MainActivity;
import com.minotia.Intelligentplant.ui.sc6400.Control6400;
import com.minotia.Intelligentplant.ui.sc910.bean.Sc910;
import com.minotia.Intelligentplant.utils.BitmapLoader;
import com.minotia.Intelligentplant.utils.DialogUtils;
import com.minotia.Intelligentplant.utils.PathUtils;
import com.minotia.Intelligentplant.view.ClipImageLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

public class add_update extends BaseActivity {
	EditText ed_name, ed_loaction;
	ImageView im_bg;
	LinearLayout ed_auto, im_lv, ed_l2;
	/**
	 * Loaded in initData from the database by MAC; the later steps read it without a null check.
	 */
	device device;
	/**
	 * Parsed only for device types 64 and 72, and read only on those paths.
	 */
	JSON6400 json;
	/**
	 * Parsed only for device types 80 and 84, and read only on those paths.
	 */
	Sc910 sc910;

	TextView tv_910;
	BleSessionManager sc6400;
	ApiClient apiServer;
	Dialog progressDialog;
	Context context;
	private MyAcitonBar myActionBar;
	private PopupWindow selectPicPopupWindow;
	private PopupWindow cropPopupWindow;
	private ClipImageLayout cropImageLayout;
	private String path;
	private LinearLayout pic_button;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Type 64 images use options2 and every other type uses options (see initData).
	 */
	private DisplayImageOptions options = ImageLoaderConfig.getDefaultOptions();
	private DisplayImageOptions options2=ImageLoaderConfig.getStickerOptions();
	/**
	 * From the "isupdate" extra; when false, a successful update opens MainActivity before this
	 * screen finishes.
	 */
	boolean isupdate = false;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	private int TAKE_PHOTO = 1, TAKE_PEKTURE = 2;
	/**
	 * Every branch dismisses the chooser first; pic_bank is the backdrop, so tapping outside the
	 * buttons also closes it.
	 */
	private View.OnClickListener selectPopListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_take_photo:
				closePopwindow();
				takePhoto();
				break;
			case R.id.btn_pick_photo:
				closePopwindow();
				pekturePh();
				break;
			case R.id.btn_cancel:
				closePopwindow();
				break;

			case R.id.pic_bank:
				closePopwindow();
				break;
			}
		}

	};
	private View.OnClickListener cropCancelListener = new View.OnClickListener() {
		public void onClick(View v) {
			cropPopupWindow.dismiss();
		}

	};
	/**
	 * Copies the cropped image into bitmap and the preview before closing the crop popup.
	 */
	private View.OnClickListener cropChooseListener = new View.OnClickListener() {
		public void onClick(View v) {
			setCropImgViewDrawable();
			cropPopupWindow.dismiss();
		}

	};
	/**
	 * Stays null until a crop is chosen; a non-null value makes submitDevice upload a picture
	 * instead of updating at once.
	 */
	Bitmap bitmap = null;

	private void setCropImgViewDrawable() {
		bitmap = cropImageLayout.getClippedBitmap();
		if (bitmap != null) {
			im_bg.setImageBitmap(bitmap);
		}
	}

	/**
	 * A gallery result carries a content URI that is turned into a file path. A camera result
	 * needs no data, because takePhoto already stored the target path in path.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed pickers return other codes and are ignored here.
		if (resultCode == RESULT_OK) {
			if (data != null && requestCode == TAKE_PEKTURE) {
				path = PathUtils.getPath(add_update.this, data.getData());

				if (path != null && !TextUtils.isEmpty(path)) {
					loadImgView();
				}
			} else if (requestCode == TAKE_PHOTO) {
				loadImgView();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Formats the current time as yyyy-MM-dd HH:mm:ss and returns "" if formatting throws;
	 * takePhoto swaps the colons for hyphens to get a file name.
	 */
	public static String getCurrentTime() {
		String msgTime = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
			String date = sdf.format(new Date());
			msgTime = date;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msgTime;
	}

	/**
	 * The chooser popup is built on first use and reused afterwards; the keyboard is hidden so it
	 * does not cover the popup.
	 */
	private void showPop() {
		if (selectPicPopupWindow == null) {
			initPopWindow();
		}

		hideKeybord();
		// Anchored to the root view at the bottom; the slide-in animation plays on the button
		// group, not on the whole popup.
		selectPicPopupWindow.showAtLocation(im_lv.getRootView(), Gravity.BOTTOM, 0, 0);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.popwindow_remount_open);
		pic_button.startAnimation(anim);
	}

	private void hideKeybord() {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(im_lv.getWindowToken(), 0);
	}

	/** 初始化弹出条目选项 */
	private void initPopWindow() {
		View content = View.inflate(this, R.layout.select_pic_popupwindow_layout, null);
		content.findViewById(R.id.btn_take_photo).setOnClickListener(selectPopListener);
		Button btn_cancel, btn_pick_photo;
		// The popup is full screen, and its empty area is the pic_bank backdrop.
		selectPicPopupWindow = new PopupWindow(content, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		selectPicPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		btn_pick_photo = (Button) content.findViewById(R.id.btn_pick_photo);
		btn_cancel = (Button) content.findViewById(R.id.btn_cancel);
		pic_button = (LinearLayout) content.findViewById(R.id.pic_button);
		btn_pick_photo.setOnClickListener(selectPopListener);
		btn_cancel.setOnClickListener(selectPopListener);
		content.findViewById(R.id.pic_bank).setOnClickListener(selectPopListener);
		selectPicPopupWindow.setFocusable(true);
		selectPicPopupWindow.setOutsideTouchable(true);
	}

	/** 关闭PopUPWindow */
	private void closePopwindow() {
		// Only reached from the chooser's own buttons, so the popup already exists.
		selectPicPopupWindow.dismiss();
	}

	/**
	 * A new crop popup and ClipImageLayout are built for every picture, so cropImageLayout always
	 * refers to the latest one.
	 */
	private void loadImgView() {
		initCropWindow();
		setCropImage();

		cropPopupWindow.setAnimationStyle(R.style.AnimationPreview);
		cropPopupWindow.showAtLocation(im_lv.getRootView(), Gravity.CENTER, 0, 0);
	}

	/** Loads the selected picture into the crop view. */
	private void setCropImage() {
		// If path is empty or decoding gives null, the crop view is shown without an image.
		if (!TextUtils.isEmpty(path)) {
			new BitmapLoader(this);
			Bitmap bit = BitmapLoader.loadBitmap(path);

			if (bit != null) {
				cropImageLayout.setmZoomIamgeViewDrawable(DialogUtils.toDrawable(bit));
			}
		}
	}

	/** 初始化裁剪图片条目选项 */
	private void initCropWindow() {
		View content = View.inflate(this, R.layout.add_house_pic_cut, null);
		cropPopupWindow = new PopupWindow(content, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		cropImageLayout = (ClipImageLayout) content.findViewById(R.id.id_clipImageLayout);
		RelativeLayout btn_cancel = (RelativeLayout) content.findViewById(R.id.pic_cut_cancel);
		RelativeLayout btn_choose = (RelativeLayout) content.findViewById(R.id.pic_cut_choose);
		btn_cancel.setOnClickListener(cropCancelListener);
		btn_choose.setOnClickListener(cropChooseListener);

	}

	/**
	 * Must run before initData, which writes into ed_name and ed_loaction.
	 */
	public void initViews() {
		progressDialog = DialogUtils.createLoadingDialog(this, "");
		ed_name = (EditText) findViewById(R.id.ed_name);
		ed_loaction = (EditText) findViewById(R.id.ed_loaction);
		im_bg = (ImageView) findViewById(R.id.im_bg);
		im_bg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showPop();
			}
		});
		ed_auto = (LinearLayout) findViewById(R.id.Auto_loaction);
		im_lv = (LinearLayout) findViewById(R.id.im_lv);
		ed_l2=(LinearLayout) findViewById(R.id.l2);
		tv_910=(TextView) findViewById(R.id.textView2);
		
		
		
		// Fills the location from the "city" preference, or with "" if none is stored.
		ed_auto.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SharedPreferences sharedPreferences = getSharedPreferences("city", Context.MODE_PRIVATE);
				String city = sharedPreferences.getString("city", "");
				ed_loaction.setText(city);
			}
		});
	}

	public void initActionBar() {
		myActionBar = (MyAcitonBar) findViewById(R.id.lin_myActionBar);

		myActionBar.setTitle("Device Update");
		myActionBar.setPost("Post");
		myActionBar.setPostVisibility(true);
		myActionBar.setPostClickListner(new OnClickListener() {
			public void onClick(View v) {

				submitDevice();

			}
		});
	}

	/**
	 * The BLE session bound here is released in onDestroy. The callback is registered here, before
	 * any Post tap can trigger a request.
	 */
	public void initData() {
		isupdate = this.getIntent().getBooleanExtra("isupdate", false);
		sc6400 = new BleSessionManager(this);
		sc6400.bindBleService();
		apiServer = new ApiClient(this);
		device = DeviceDatabaseHelper.getInstance(this).getDeviceByMac(getIntent().getStringExtra("mac"));

		// 6400data init
		if (device.DeviceType.equals("64") || device.DeviceType.equals("72")) {
			json = new Gson().fromJson(device.JsonData, new TypeToken<JSON6400>() {
			}.getType());
			// An empty zone name falls back to the device serial number.
			if (json.zonename.equals("")) {
				ed_name.setText(device.SN);
			} else {
				ed_name.setText(json.zonename);
			}
			ed_loaction.setText(json.location);
		}

		// 910data init
		if (device.DeviceType.equals("80") || device.DeviceType.equals("84")) {
			sc910 = new Gson().fromJson(device.JsonData, new TypeToken<Sc910>() {
			}.getType());
			// A null or empty nickname falls back to the serial number.
			if (sc910.getNickname() == null || sc910.getNickname().equals("")) {
				ed_name.setText(device.SN);
			} else {
				ed_name.setText(sc910.getNickname());
			}
			// Types 80 and 84 have no location, so both location rows are hidden.
			ed_loaction.setVisibility(View.GONE);
			ed_l2.setVisibility(View.GONE);
			tv_910.setText("2");
		}

		// A stored photo name is loaded from the server base path joined with "/".
		if (!device.Photo.equals("")) {
			if (!device.DeviceType.equals("64")) {
				imageLoader.displayImage(severs.netaddress2 + "/" + device.Photo, im_bg, options);
			} else {
				imageLoader.displayImage(severs.netaddress2 + "/" + device.Photo, im_bg, options2);
			}
		}
		// Handles a two-step flow. "uploadimage" runs first when a new image was cropped, then
		// "DeviceUpdate" follows.
		apiServer.setCallback(new ApiClient.DeviceCallback() {

			@Override
			public void onResult(Bundle bundle) {
				String msg = bundle.getString("message");
				String type = bundle.getString("type");
				if (type.equals("uploadimage")) {
					if (msg.equals("OK")) {
						// After a successful upload, the returned "rest" part becomes the photo
						// URL, and the update is sent with the current field text.
						device.Photo = "http://203.0.113.10:8081/" + bundle.getString("rest");
						apiServer.updateDevice(Aes.APIKEY, device.MAC, ed_name.getText().toString(),
								ed_loaction.getText().toString(), device.Photo, device.MainVersion,
								device.SubVersion);
					} else {
						// A failed upload stops the chain: no update is sent and the server
						// message is shown.
						progressDialog.cancel();
						DialogUtils.showMessage(context, msg);

					}
				}
				// The loading dialog closes on every DeviceUpdate reply; a non-OK reply leaves the
				// screen open with no message.
				if (type.equals("DeviceUpdate")) {
					progressDialog.cancel();
					if (msg.equals("OK")) {
						// Backslashes in the returned photo path become slashes, so "a\b.png" is
						// stored as "a/b.png".
						if (!bundle.getString("ZonePhoto").equals("")) {
							device.Photo = bundle.getString("ZonePhoto").replace("\\", "/");
						}
						// The edited name and location are written back into the parsed JSON,
						// reserialised into JsonData and saved.
						if (device.DeviceType.equals("64") || device.DeviceType.equals("72")) {
							json.zonename = ed_name.getText().toString();
							json.location = ed_loaction.getText().toString();
							Gson gson = new Gson();
							device.JsonData = gson.toJson(json);
							try {
								// This keeps the open SC6400 screen's session in step with the saved
								// JSON. Any exception, such as a missing controller, is ignored.
								if (Control6400.controller.device != null && device.MAC.equals(Control6400.controller.device.MAC))
									Control6400.controller.device.JsonData = device.JsonData;
							} catch (Exception e) {
							}
							DeviceDatabaseHelper.getInstance(context).updateDevice(device);
						}
						// Only the nickname is kept for types 80 and 84, because they have no
						// location field.
						if (device.DeviceType.equals("80") || device.DeviceType.equals("84")){
							sc910.setNickname(ed_name.getText().toString());
							Gson gson = new Gson();
							device.JsonData = gson.toJson(sc910);
							DeviceDatabaseHelper.getInstance(context).updateDevice(device);
						}
						
						if (!isupdate) {
							DialogUtils.openActivity(add_update.this, MainActivity.class);
						}
						finish();
					}
				}
			}
		});
	}

	/**
	 * Only types 64, 72, 80 and 84 send a request; for any other type Post does nothing.
	 */
	public void submitDevice() {
		Gson gson = new Gson();
		if (device.DeviceType.equals("64") || device.DeviceType.equals("72")) {
			progressDialog.show();
			// Set here and again in the DeviceUpdate reply, which rereads the fields.
			json.zonename = ed_name.getText().toString();
			json.location = ed_loaction.getText().toString();
			if (bitmap == null) {
				apiServer.updateDevice(Aes.APIKEY, device.MAC, ed_name.getText().toString(), ed_loaction.getText().toString(),
						device.Photo, device.MainVersion, device.SubVersion);
			} else {
				// The name and location are sent later, from the "uploadimage" reply, once the
				// upload has succeeded.
				apiServer.uploadImages(bitmap, null, null, null);
			}
		}
		if (device.DeviceType.equals("80") || device.DeviceType.equals("84")) {
			progressDialog.show();
			if (bitmap == null) {
				apiServer.updateDevice(Aes.APIKEY, device.MAC, ed_name.getText().toString(), ed_loaction.getText().toString(),
						device.Photo, device.MainVersion, device.SubVersion);
			} else {
				apiServer.uploadImages(bitmap, null, null, null);
			}
		}
	}

	/**
	 * The time-based name, e.g. "12-30-05" in place of "12:30:05", gives each photo its own media
	 * store entry.
	 */
	public void takePhoto() {
		String path = getCurrentTime().replace(":", "-");
		// The camera writes the full image into this media store entry via EXTRA_OUTPUT. The path is
		// stored before launch so onActivityResult can load it.
		Uri uri = PathUtils.newPngImage(add_update.this, path);
		this.path = PathUtils.getPath(add_update.this, uri);
		Intent toTakePicture = new Intent("android.media.action.IMAGE_CAPTURE");
		toTakePicture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(toTakePicture, TAKE_PHOTO);
	}

	/**
	 * Opens the gallery for any image type; the chosen item comes back as a URI in
	 * onActivityResult.
	 */
	public void pekturePh() {

		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

		startActivityForResult(intent, TAKE_PEKTURE);

	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_updatedevice);
		context = this;
		initViews();
		initActionBar();
		initData();
	}

	protected void onResume() {
		super.onResume();
	}

	/**
	 * Releases the BLE service bound in initData.
	 */
	public void onDestroy() {
		super.onDestroy();
		sc6400.unbindBleService();

	}
}
