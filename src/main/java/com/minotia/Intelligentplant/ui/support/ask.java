/*
 * Collects a feedback message with a title, details and up to four pictures, and sends it through
 * ApiClient. Tapping the add area picks the first empty slot and opens a popup to take a photo or
 * pick one from the gallery; both start an activity for a result. onActivityResult leads to a
 * preview popup, and its confirm button loads the image from picturePath, scales it and places it
 * in slot picIndex. The title bar's menu button checks that both fields are non-empty. It then
 * either sends the message directly or uploads the bitmaps first and sends the message when the
 * "uploadimage" response arrives. A successful "AddMessage" response shows a confirm dialog that
 * clears the whole form.
 */
package com.minotia.Intelligentplant.ui.support;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.ble.ApiClient;
import com.minotia.Intelligentplant.community.set.cache.LoginDbHelper;
import com.minotia.Intelligentplant.domain.severs;
import com.minotia.Intelligentplant.utils.BitmapLoader;
import com.minotia.Intelligentplant.utils.DialogUtils;
import com.minotia.Intelligentplant.utils.PathUtils;
import com.minotia.Intelligentplant.view.ClipImageLayout;
import com.minotia.Intelligentplant.widget.ConfirmDialog;
import com.minotia.Intelligentplant.widget.TitleView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 提问(反馈意见)
 */
public class ask extends Activity implements OnClickListener {
	/**
	 * Anchors both popups and supplies the window token used to hide the keyboard.
	 */
	LinearLayout rootLayout;
	TitleView titleView;
	/** 问题标题输入框 */
	private EditText topicEdit;
	/** 问题描述输入框 */
	private EditText detailsEdit;
	/** 图片的布局框 */
	private FrameLayout picFrame1, picFrame2, picFrame3, picFrame4;
	/** 添加图片的按钮布局 */
	private LinearLayout addPicLayout;
	/** 图片布局1 */
	private ImageView picView1;
	/** 图片布局2 */
	private ImageView picView2;
	/** 图片布局3 */
	private ImageView picView3;
	/** 图片布局4 */
	private ImageView picView4;
	/** 删除图片角标1 */
	private ImageView deletePic1;
	/** 删除图片角标2 */
	private ImageView deletePic2;
	/** 删除图片角标3 */
	private ImageView deletePic3;
	/** 删除图片角标4 */
	private ImageView deletePic4;
	/** 上下文 */
	private Context context;
	/** 图片选择弹出框 */
	private PopupWindow pickPopup;
	/**
	 * A new popup is built every time openCutPopup runs, and this field always points at the
	 * latest one.
	 */
	private PopupWindow cutPopup;
	/** 存储图片的路径 */
	private String picturePath;
	/** 第一张图片 */
	private Bitmap bitmap1 = null;
	/** 第二张图片 */
	private Bitmap bitmap2 = null;
	/** 第三张图片 */
	private Bitmap bitmap3 = null;
	/** 第四张图片 */
	private Bitmap bitmap4 = null;
	/** 图片布置标志 */
	private int picIndex = 1;
	/** 提示框 */
	private Dialog loadingDialog = null;
	/** 访问照相机 */
	private int requestCamera = 1;
	/** 访问选择照片 */
	private int requestPick = 2;
	/** 选择的图片 */
	private Bitmap selectBitmap = null;
	/**
	 * Assigned in initCutPopup and hidden there; the plain cutImageView shows the picture instead.
	 */
	private ClipImageLayout clipLayout;
	ImageView cutImageView;
	ApiClient requestClient;

    /**
     * 图片选择弹出框上按钮的点击方法
     */
    private OnClickListener pickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every branch closes the popup first. Cancel and the pic_bank area only close it,
            // while the two photo buttons then start the camera or gallery activity.
            switch (v.getId()) {
                case R.id.pic_bank:
                case R.id.btn_cancel:
                    dismissPickPopup();
                    break;
                case R.id.btn_take_photo:
                    dismissPickPopup();
                    takePhoto();
                    break;
                case R.id.btn_pick_photo:
                    dismissPickPopup();
                    pickPhoto();
                    break;
            }
        }
    };

	/**
	 * 当裁剪布局上的取消按钮时的点击方法
	 */
	private OnClickListener cutCancelListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			cutPopup.dismiss();
		}
	};

	/**
	 * 当裁剪布局上的确定按钮时的点击方法
	 */
	private OnClickListener cutConfirmListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The image is placed before the popup closes. confirmCut reads picturePath again
			// rather than anything shown in the popup.
			confirmCut();
			cutPopup.dismiss();
		}
	};

	/**
	 * 根据选择图片的URI获取路径
	 */
	private void handlePickResult(Intent resultIntent) {
		Uri selectedImageUri = resultIntent.getData(); // 获取到选择图片Uri
		// The gallery Uri is turned into a file path that loadSelectedImage and confirmCut later
		// read. If the path comes back null or empty, no preview opens and nothing else happens.
		picturePath = PathUtils.getPath((Activity) context, selectedImageUri); // 根据Uri获取到图片的路径
		if (picturePath != null && !TextUtils.isEmpty(picturePath)) {
			showCutPopup(); // 启动裁剪界面
		}
	}

	/**
	 * @des:获取当前系统时间
	 * */
	public static String currentTimeString() {
		// Formats the current time as yyyy-MM-dd HH:mm:ss. If formatting throws, the empty string
		// set here is returned.
		String currentTimeString = "";
		SimpleDateFormat formatter = null;
		try {
			formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // 设置当前时间格式
			currentTimeString = formatter.format(new Date());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return currentTimeString; // 返回系统时间
	}

	/**
	 * 显示图片选择弹出框
	 */
	private void showPickPopup() {
		// The popup is built on first use and reused afterwards.
		if (pickPopup == null) {
			initPickPopup();
		}
		// The keyboard is hidden first so it does not cover the popup rising from the bottom.
		hideKeyboard();
		pickPopup.showAtLocation(rootLayout.getRootView(), Gravity.BOTTOM, 0, 0);
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.popwindow_remount_open);
		// picButtonLayout is only set inside initPickPopup, so this works only after the lazy init
		// above.
		picButtonLayout.startAnimation(animation);
	}

	/**
	 * 先隐藏键盘再启动弹出框
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(rootLayout.getWindowToken(), 0);
	}

    /**
     * The button panel inside the pick popup, animated each time the popup opens.
     */
    private LinearLayout picButtonLayout;

    /**
     * 初始照片选择布局
     */
    private void initPickPopup() {
        View view = View.inflate(context, R.layout.select_pic_popupwindow_layout,
                null);
        pickPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The background drawable, together with focusable and outside-touchable, lets touches
        // outside the popup and the back key close it.
        pickPopup.setBackgroundDrawable(new BitmapDrawable());
        Button btn_take_photo = (Button) view.findViewById(R.id.btn_take_photo);
        btn_take_photo.setOnClickListener(pickListener);
        Button btn_pick_photo = (Button) view.findViewById(R.id.btn_pick_photo);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        picButtonLayout = (LinearLayout) view.findViewById(R.id.pic_button);
        btn_pick_photo.setOnClickListener(pickListener);
        btn_cancel.setOnClickListener(pickListener);
        // pic_bank is routed to pickListener, whose handler only closes the popup for it.
        view.findViewById(R.id.pic_bank).setOnClickListener(pickListener);
        pickPopup.setFocusable(true);
        pickPopup.setOutsideTouchable(true);
    }

	/** 隐藏照片选择布局按钮 */
	private void dismissPickPopup() {
		pickPopup.dismiss();
	}

    /**
     * 显示裁剪图片布局按钮
     */
    private void showCutPopup() {
        /** 启动裁剪布局 */
        openCutPopup();
    }

	/**
	 * 启动裁剪图片的布局
	 * */
	private void openCutPopup() {
		// The popup views are rebuilt first because loadSelectedImage writes into the fresh
		// cutImageView.
		initCutPopup(); // 初始化图片裁剪布局
        /** 加载选择的图片 */
        loadSelectedImage();
		cutPopup.setAnimationStyle(R.style.AnimationPreview);
        /** 启动弹出层布局 */
        cutPopup.showAtLocation(rootLayout.getRootView(), Gravity.CENTER,
                0, 0);
	}

	private void loadSelectedImage() {
		// An empty path or a bitmap that fails to load leaves the preview blank, but the popup
		// still opens.
		if (!TextUtils.isEmpty(picturePath)) {
			BitmapLoader bl = new BitmapLoader(context);
			Bitmap srcBitmap = BitmapLoader.loadBitmap(picturePath);
			if (srcBitmap != null) {
				cutImageView.setImageDrawable(DialogUtils
						.toDrawable(srcBitmap));
			}
		}
	}

	/**
	 * 初始化照片裁剪布局
	 */
	private void initCutPopup() {
		View view = View.inflate(context, R.layout.add_house_pic_cut, null); // 加载布局文件
		cutPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		clipLayout = (ClipImageLayout) view // 获取布局中裁剪区域
		.findViewById(R.id.id_clipImageLayout);
		// The clip area is hidden, so no cropping takes place; confirmCut uses the whole image.
		clipLayout.setVisibility(View.GONE); // 设置不可见
		cutImageView = (ImageView) view.findViewById(R.id.imageView12);
		cutImageView.setVisibility(View.VISIBLE); // 设置可见
		RelativeLayout cutCancel = (RelativeLayout) view // 获取取消按钮
				.findViewById(R.id.pic_cut_cancel);
		RelativeLayout cutChoose = (RelativeLayout) view // 获取确定按钮
				.findViewById(R.id.pic_cut_choose);
		cutCancel.setOnClickListener(cutCancelListener); // 设置监听
		cutChoose.setOnClickListener(cutConfirmListener); // 设置监听
	}

	/**
	 * 确定后把选择的图片展示到对应的图片布局
	 */
	private void confirmCut() {
		BitmapLoader bl = new BitmapLoader(context); // 初始化
		// The bitmap is reloaded from picturePath, independent of the preview. A null result
		// leaves every slot and the add button unchanged.
		selectBitmap = BitmapLoader.loadBitmap(picturePath);
		if (selectBitmap != null) { // 检测图片是否为空
			// Only values 1 to 4 place an image; updatePicIndex and the reset both keep picIndex
			// in that range.
			if (picIndex == 1) { // 第一张图片
				bitmap1 = selectBitmap; // 第一张图片赋值
				// The displayed copy keeps the aspect ratio at a width of 400. For example, a
				// 1200×900 source gives a height of 900 × (400/1200) = 300, so the copy is
				// 400×300. The full-size bitmap is the one kept for upload.
				Double zoom = 400.0; // 宽
				Double height = Double.valueOf(selectBitmap.getHeight())
						* (zoom / Double.valueOf(selectBitmap.getWidth())); // 根据原图片的比例计算长宽
				Bitmap zoomBitmap = severs.zoomImage(bitmap1, zoom, height); // 获取到等比例的图片
				picView1.setImageBitmap(zoomBitmap); // 赋值显示图片
				picFrame1.setVisibility(View.VISIBLE); // 显示第一张图片的布局
			} else if (picIndex == 2) { // 第二张图片
				bitmap2 = selectBitmap; // 第二张图片赋值
				Double zoom = 400.0; // 宽
				Double height = Double.valueOf(selectBitmap.getHeight())
						* (zoom / Double.valueOf(selectBitmap.getWidth())); // 根据原图片的比例
				// 计算长宽
				Bitmap zoomBitmap = severs.zoomImage(bitmap2, zoom, height); // 获取到等比例的图片
				picView2.setImageBitmap(zoomBitmap); // 赋值显示图片
				picFrame2.setVisibility(View.VISIBLE); // 显示第二张图片的布局
			} else if (picIndex == 3) { // 第3张图片
				bitmap3 = selectBitmap; // 第三张图片赋值
				Double zoom = 400.0;// 宽
				Double height = Double.valueOf(selectBitmap.getHeight())
						* (zoom / Double.valueOf(selectBitmap.getWidth())); // 根据原图片的比例
				// 计算长宽
				Bitmap zoomBitmap = severs.zoomImage(bitmap3, zoom, height);// 获取到等比例的图片
				picView3.setImageBitmap(zoomBitmap); // 赋值显示图片
				picFrame3.setVisibility(View.VISIBLE); // 显示第三张图片的布局
			} else if (picIndex == 4) { // 第4张图片
				bitmap4 = selectBitmap; // 第4张图片赋值
				Double zoom = 400.0; // 宽
				Double height = Double.valueOf(selectBitmap.getHeight())
						* (zoom / Double.valueOf(selectBitmap.getWidth())); // 根据原图片的比例
				// 计算长宽
				Bitmap zoomBitmap = severs.zoomImage(bitmap4, zoom, height);// 获取到等比例的图片
				picView4.setImageBitmap(zoomBitmap); // 赋值显示图片
				picFrame4.setVisibility(View.VISIBLE); // 显示第4张图片的布局
			}
			// The add button is hidden once all four slots are filled.
			if (bitmap1 != null && bitmap2 != null && bitmap3 != null && bitmap4 != null) {
				addPicLayout.setVisibility(View.GONE); // 不显示添加图片的布局
			}
		}
	}

	/**
	 * 初始化标题栏布局
	 * */
	public void initTitleBar() {
		titleView = (TitleView) findViewById(com.yalantis.ucrop.R.id.title);
		titleView.setMenuImage(R.drawable.arrow_right_circle_orange);
		titleView.setMenuClickListner(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A null or empty title is rejected before the details are checked. Text made only
				// of spaces passes both checks.
				if (topicEdit.getText() == null || topicEdit.getText().toString().equals("")) { // 判断标题内容是否为空
					DialogUtils.showMessage(ask.this.context, "topic is not null");// 标题为空弹出提示
				} else if (detailsEdit.getText() == null || detailsEdit.getText().toString().equals("")) { // 判断描述内容为空
					DialogUtils.showMessage(ask.this.context,
							"details is not null");// 描述为空提示
				} else { // 检测通过
					// The dialog stays up until an "AddMessage" response arrives or an
					// "uploadimage" response fails, and both of these cancel it.
					loadingDialog.show(); // 启动提示
					// When any slot holds a picture, the bitmaps go to uploadImages and the message
					// is sent later from the "uploadimage" response.
					if (bitmap1 == null && bitmap2 == null && bitmap3 == null && bitmap4 == null) { // 图片为空
						// The empty third argument stands where the upload result goes on the
						// picture path. The user ID is the "UserID" value of the first entry
						// returned by loadUsers.
						requestClient.addMessage(topicEdit.getText().toString(),
								detailsEdit.getText().toString(), "", LoginDbHelper
										.loadUsers(ask.this.context).get(0).get("UserID")); // 访问网络不带图片
					} else { // 至少存在一张图片
						// Empty slots are passed as null alongside the filled ones.
						requestClient.uploadImages(bitmap1, bitmap2, bitmap3, bitmap4); // 访问网络
					}
				}
			}
		});
	}

	/**
	 * 回收图片内存
	 * */
	public void recycleBitmap(Bitmap bm) {
		// A null bitmap is skipped. Otherwise it is recycled and a garbage collection is
		// requested, and any exception thrown here is swallowed.
		try {
			if (bm == null) { // 判断图片是否为空
			} else { // 图片不为空时回收图片
				bm.recycle(); // 回收
				System.gc(); // 释放内存
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 访问照相机
	 * */
	public void takePhoto() {
		// The file name is the current time to the second plus ".png", in a media store entry.
		String fileNamea = currentTimeString().replace(':', '-');
		// 启动系统的照相机
		Uri uri = PathUtils.newPngImage(context, fileNamea);
		// picturePath is set before the camera starts, so the camera branch of onActivityResult
		// can open the preview without reading the result intent.
		picturePath = PathUtils.getPath(context, uri);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, requestCamera);
	}

	/**
	 * 访问本机图片选择
	 * */
	public void pickPhoto() {
		// The gallery result comes back under requestPick and carries the chosen image's Uri in
		// its data.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, requestPick);
	}

	/**
	 * 更新添加图片的索引(第一个空位)
	 */
	public void updatePicIndex() {
		// The slots are checked from 4 down to 1, so the last assignment wins and picIndex ends at
		// the lowest empty slot. For example, with slots 1 and 3 filled it becomes 4, then 2. If
		// all four are filled, it is left unchanged.
		if (bitmap4 == null) {
			picIndex = 4;
		}
		if (bitmap3 == null) {
			picIndex = 3;
		}
		if (bitmap2 == null) {
			picIndex = 2;
		}
		if (bitmap1 == null) {
			picIndex = 1;
		}
	}

	/**
	 * 程序拍照和本地图片选择结果处理方法
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Cancelled results are ignored. The pick branch needs the intent for its Uri, while the
		// camera branch relies on the picturePath that takePhoto stored.
		if (resultCode == Activity.RESULT_OK) {
			if (intent != null && requestCode == requestPick) {
				handlePickResult(intent);
			} else if (requestCode == requestCamera) {
				showCutPopup();
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/***
	 * 所有图片按钮的点击方法
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each delete case hides its frame, recycles and clears its bitmap, and shows the add area
		// again since a slot is now free. The next add then targets the lowest empty slot.
		case R.id.delete_pic1:
			picFrame1.setVisibility(View.GONE);
			recycleBitmap(bitmap1);
			bitmap1 = null;
			addPicLayout.setVisibility(View.VISIBLE);
			picView1.setImageBitmap(bitmap1);
			break;
		case R.id.delete_pic2:
			picFrame2.setVisibility(View.GONE);
			recycleBitmap(bitmap2);
			bitmap2 = null;
			addPicLayout.setVisibility(View.VISIBLE);
			picView2.setImageBitmap(bitmap2);
			break;
		case R.id.delete_pic3:
			picFrame3.setVisibility(View.GONE);
			recycleBitmap(bitmap3);
			bitmap3 = null;
			addPicLayout.setVisibility(View.VISIBLE);
			picView3.setImageBitmap(bitmap3);
			break;
		case R.id.delete_pic4:
			picFrame4.setVisibility(View.GONE);
			recycleBitmap(bitmap4);
			bitmap4 = null;
			addPicLayout.setVisibility(View.VISIBLE);
			picView4.setImageBitmap(bitmap4);
			break;
		// The target slot is worked out before the popup opens, so confirmCut knows where to put
		// the image.
		case R.id.lv_add_pic:
			updatePicIndex(); // 更新索引
			showPickPopup(); // 启动图片选择弹出框
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.support);
		context = ask.this;
		rootLayout = (LinearLayout) findViewById(R.id.view);
		topicEdit = (EditText) findViewById(R.id.topic);
		detailsEdit = (EditText) findViewById(R.id.details);
		picFrame1 = (FrameLayout) findViewById(R.id.fl_pic1);
		picFrame2 = (FrameLayout) findViewById(R.id.fl_pic2);
		picFrame3 = (FrameLayout) findViewById(R.id.fl_pic3);
		picFrame4 = (FrameLayout) findViewById(R.id.fl_pic4);
		addPicLayout = (LinearLayout) findViewById(R.id.lv_add_pic);
		addPicLayout.setOnClickListener(this);
		picView1 = (ImageView) findViewById(R.id.pic1);
		picView1.setOnClickListener(this);
		picView2 = (ImageView) findViewById(R.id.pic2);
		picView2.setOnClickListener(this);
		picView3 = (ImageView) findViewById(R.id.pic3);
		picView3.setOnClickListener(this);
		picView4 = (ImageView) findViewById(R.id.pic4);
		picView4.setOnClickListener(this);
		deletePic1 = (ImageView) findViewById(R.id.delete_pic1);
		deletePic1.setOnClickListener(this);
		deletePic2 = (ImageView) findViewById(R.id.delete_pic2);
		deletePic2.setOnClickListener(this);
		deletePic3 = (ImageView) findViewById(R.id.delete_pic3);
		deletePic3.setOnClickListener(this);
		deletePic4 = (ImageView) findViewById(R.id.delete_pic4);
		deletePic4.setOnClickListener(this);
		requestClient = new ApiClient(context);

		// One callback serves both requests this screen sends, and it tells them apart by the
		// "type" value.
		requestClient.setCallback(new ApiClient.DeviceCallback() {
			@Override
			public void onResult(Bundle bundle) {
				String Message = bundle.getString("message");
				String type = bundle.getString("type");
				if (type.equals("AddMessage")) { // 添加反馈意见
					ask.this.loadingDialog.cancel(); // 结束提示
					if (Message.equals("OK")) { // 反馈成功
						// The form is only cleared when the user confirms this dialog, not as soon
						// as the response arrives.
						DialogUtils.showConfirmDialog(ask.this.context, "OK",
								"", "", "", "",
								new ConfirmDialog.OnConfirmListener() { // 弹出提示
									@Override
									public void onConfirm() { // 点击事件
										recycleBitmap(bitmap1); // 回收图片
										recycleBitmap(bitmap2); // 回收图片
										recycleBitmap(bitmap3); // 回收图片
										recycleBitmap(bitmap4); // 回收图片
										bitmap1 = null; // 图片清空
										bitmap2 = null; // 图片清空
										bitmap3 = null; // 图片清空
										bitmap4 = null; // 图片清空
										picFrame1.setVisibility(View.GONE); // 隐藏图片
										picFrame2.setVisibility(View.GONE); // 隐藏图片
										picFrame3.setVisibility(View.GONE); // 隐藏图片
										picFrame4.setVisibility(View.GONE); // 隐藏图片
										picView1.setImageBitmap(bitmap1); // 赋值图片
										picView2.setImageBitmap(bitmap2); // 赋值图片
										picView3.setImageBitmap(bitmap3); // 赋值图片
										picView4.setImageBitmap(bitmap4); // 赋值图片
										// Index, bitmaps, frames, the add area and both fields all
										// return to their starting state.
										picIndex = 1; // 索引
										addPicLayout.setVisibility(View.VISIBLE); // 显示添加图片按钮
										topicEdit.setText(""); // 内容清空
										detailsEdit.setText(""); // 内容清空
									}
								}, "OK");

					} else { // 反馈失败
						DialogUtils.showMessage(ask.this.context, Message); // 弹出失败提示
					}
				}
				if (type.equals("uploadimage")) { // 图片反馈
					if (Message.equals("OK")) { // 图片上传成功
						// On a successful upload, the response's "rest" value becomes the third
						// argument of addMessage. The loading dialog stays up until the following
						// "AddMessage" response.
						requestClient.addMessage(topicEdit.getText()
								.toString(), detailsEdit.getText()
								.toString(), bundle.getString("rest"),
								LoginDbHelper
										.loadUsers(ask.this.context).get(0).get("UserID")); // 获得用户信息并内容反馈
					} else { // 图片上传失败
						ask.this.loadingDialog.cancel(); // 结束提示
						DialogUtils.showMessage(ask.this.context, Message); // 弹出失败提示
					}

				}
			}
		});
		// The dialog must exist before initTitleBar's menu listener can show it.
		loadingDialog = DialogUtils
				.createLoadingDialog(context, ""); // 加载提示
		initTitleBar(); // 初始化标题栏
	}

}
