/*
 * Composes a submission with a title, body text, up to 20 images and an optional location, then
 * uploads it or saves it as a local draft. State comes from the saved-instance Bundle when there
 * is one, otherwise from draft JSON carried by the launching intent, and reloadData then rebuilds
 * the thumbnails and fills the fields. selectedImageInfos and the child views of imageList are
 * kept paired by index, so every add and delete must touch both at the same position. The location
 * is fetched through UserLocationDetector, stored in tougaoDraft as a "lat,lng" string and turned
 * into an address label off the UI thread. Leaving with content asks whether to save or discard,
 * while the right header button validates, stores the draft and starts DraftUploadService.
 */
package com.dormevio.zhiyue.android.view.activity.admin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.model.parser.MetaParser;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.LocalImgInfo;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.service.draft.DraftManager;
import com.dormevio.zhiyue.android.service.draft.DraftUploadService;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserLocationDetector;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.PictureDialogBuilder;
import com.dormevio.zhiyue.android.view.activity.PictureDialogController;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.navigation.controller.IMenuAction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TougaoActivity extends FrameActivity implements FrameActivity.FrameHeader2btn {
	ZhiyueApplication zhiyueApplication;
	ZhiyueModel zhiyueModel;
	User user;

	private AlertDialog saveDraftDialog;

	MetaParser metaParser;

	/**
	 * Bound passed as both the width and the height when decoding thumbnail bitmaps, so the
	 * decoder can sample large images down before scaling.
	 */
	private static final int FIX_HEIGHT = 200;
	EditText titleInput;

	EditText textInput;

	private static final String BOUNDLE_ARTICLE_DRAFT = "article_draft";
	private static final String BOUNDLE_SELECTED_IMAGE_INFO = "selected_image_info";

	View adminAddImage;

	LinearLayout imageList;

	List<ImageDraftImpl> selectedImageInfos;

	private AlertDialog deleteImageDialog;

	int MAX_WIDTH;
	int MAX_HEIGHT;

	ZhiyueScopedImageFetcher imageFetcher;

	TougaoDraft tougaoDraft;

	/**
	 * Thumbnail side in pixels, 60dp converted in onCreate; it is also the size handed to each
	 * ImageDraftImpl created for a newly picked image.
	 */
	int FIXPX;

	TextView postGeo;

	ImageView geoImageView;

	Geocoder geocoder;

	/**
	 * True from a location request until a fix arrives, the lookup fails or unloadGps runs.
	 */
	boolean gpsLoading = false;

	UserLocationDetector myLocation;

	/**
	 * Result 2 opens the submission screen through menuAction with no draft, and result 3 shows a
	 * toast saying binding is required. Any other value does nothing.
	 */
	public static void onBindSnsActivityResult(Context context, int result,
			IMenuAction menuAction) {
		if (result == 2) {
			menuAction.gotoTougao(null);
		} else if (result == 3) {
			Toast.makeText(context, "必须绑定微博才允许进入投稿",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_new_v4);
		initSlidingMenu();

		geocoder = new Geocoder(this, Locale.CHINA);

		FIXPX = DensityUtil.dp2px(this, 60);

		zhiyueApplication = (ZhiyueApplication) getApplication();
		zhiyueModel = zhiyueApplication.getZhiyueModel();
		user = zhiyueModel.getUser();
		metaParser = new MetaParser(new JsonParser());

		geoImageView = (ImageView) findViewById(R.id.geoflag);
		postGeo = (TextView) findViewById(R.id.post_geo);

		MAX_WIDTH = zhiyueModel.getMaxWidthPixels();
		// Integer division runs before the multiply, so a width of 1000 gives 250 * 3 = 750.
		MAX_HEIGHT = MAX_WIDTH / 4 * 3;
		selectedImageInfos = new ArrayList<ImageDraftImpl>(0);
		pictureDialogController = new PictureDialogController(this,
				zhiyueApplication.getSystemManager(), TAKE_PICTURE_FLAG,
				PEEK_PICTURE_FLAG);

		pictureDialogBuilder = new PictureDialogBuilder(this,
				pictureDialogController);

		adminAddImage = findViewById(R.id.btn_add_img);

		textInput = (EditText) findViewById(R.id.post_content);
		imageList = (LinearLayout) findViewById(R.id.post_img_holder);
		titleInput = (EditText) findViewById(R.id.post_title);
		imageFetcher = zhiyueApplication.createScopedImageFetcher();

		// A saved Bundle takes priority over the intent, so edits made before a recreation are not
		// replaced by the original draft JSON.
		if (savedInstanceState != null) {
			loadFromSaved(savedInstanceState);
		} else {
			loadFromIntent();
		}

		// Parsing can leave the list null, for example when the intent's draft has no images, and
		// later code calls size() and add() on it.
		if (selectedImageInfos == null)
			selectedImageInfos = new ArrayList<ImageDraftImpl>(0);

		reloadData();

		View.OnClickListener chooseImageOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Enforces the 20-image limit before the picker dialog opens.
				if (selectedImageInfos.size() >= 20)
					notice("图片不能大于20张");
				else
					pictureDialogBuilder.show();
			}
		};

		adminAddImage.setOnClickListener(chooseImageOnClickListener);

		View geoField = findViewById(R.id.geo_field);

		myLocation = new UserLocationDetector(); // 使能gps功能

		geoField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A blank loc means no location is attached yet, so a tap requests one. Otherwise
				// the tap removes the current location.
				if (StringUtils.isBlank(tougaoDraft.getLoc())) {
					loadGps();
				} else {
					unloadGps();
				}
			}
		});

		// A new draft with no location starts a request as soon as the screen opens.
		if (StringUtils.isBlank(tougaoDraft.getLoc())) {
			loadGps();
		}
	}

	/**
	 * Stops the detector, restores the idle icon and label, clears the stored loc and resets
	 * gpsLoading so a later tap can request again.
	 */
	private void unloadGps() {
		myLocation.destory();
		geoImageView.setImageResource(R.drawable.geoflag);
		postGeo.setText(getResources()
				.getText(R.string.admin_post_field_map));
		tougaoDraft.setLoc(null);
		gpsLoading = false;
	}

	private void loadGps() {
		// gpsLoading stops a second request while one is pending. It is cleared by a fix, by a
		// failed lookup or by unloadGps.
		if (!gpsLoading) {
			// Posting queues the request on the UI thread's message queue rather than starting it
			// in the middle of the current click handling.
			postGeo.post(new Runnable() {
				@Override
				public void run() {
					myLocation.getLocation(TougaoActivity.this,
							locationResult);
				}
			});
			geoImageView.setImageResource(R.drawable.geoflag_active);
			postGeo.setText("获取地址中...");
			gpsLoading = true;
		}
	}

	/**
	 * Fills the inputs and thumbnails from tougaoDraft and drops any image whose path is blank or
	 * whose bitmap cannot be decoded.
	 */
	private void reloadData() {
		String postText = null;
		String title = null;
		if (tougaoDraft != null) {
			postText = tougaoDraft.getPostText();
			title = tougaoDraft.getTitle();
			if (selectedImageInfos != null) {
				// Iterate backwards because each image view is inserted at the front; an image that
				// gets no view leaves the list, so views and entries stay paired by index
				for (int i = selectedImageInfos.size() - 1; i >= 0; i--) {
					ImageDraftImpl info = selectedImageInfos.get(i);
					LocalImgInfo selectedImageInfo = new LocalImgInfo(
							info.getPath(), info.getRotate());

					if (StringUtils.isBlank(info.getPath()) || !reloadLocalImage(selectedImageInfo)) {
						selectedImageInfos.remove(i);
					}
				}
			}
		} // end of (tougaoDraft != null)

		if (StringUtils.isNotBlank(postText)) {
			textInput.setText(postText);
		}

		if (StringUtils.isNotBlank(title)) {
			titleInput.setText(title);
		}

		// A restored location is only turned back into a label through geocoding. No new GPS fix
		// is requested for it.
		if (!StringUtils.isBlank(tougaoDraft.getLoc())) {
			geoImageView.setImageResource(R.drawable.geoflag_active);
			postGeo.setText("获取地址中...");
			postGeo.post(new Runnable() {
				public void run() {
					loadLocationDetail(tougaoDraft.getLoc());
				}
			});
		}
	}

	/**
	 * A null location stops the detector and posts a failure label. Otherwise the fix is stored as
	 * "latitude,longitude", for example "31.2,121.4", and then resolved to an address.
	 */
	UserLocationDetector.LocationResult locationResult = new UserLocationDetector.LocationResult() {
		@Override
		public void gotLocation(final Location location) {
			// Got the location!
			if (location == null) {
				myLocation.destory();
				gpsLoading = false;
				postGeo.post(new Runnable() {
					public void run() {
						postGeo.setText("获取地址失败");
					}
				});
			} else {
				String loc = location.getLatitude() + ","
						+ location.getLongitude();
				tougaoDraft.setLoc(loc);
				loadLocationDetail(loc);
				gpsLoading = false;
			}
		}
	};

	@Override
	protected void onDestroy() {
		myLocation.destory();
		super.onDestroy();
	}

	/**
	 * Passes true so the thumbnail is inserted at the front, which matches the backward walk in
	 * reloadData.
	 */
	private boolean reloadLocalImage(LocalImgInfo selectedImageInfo) {
		if (selectedImageInfo != null)
			return onGotImageSuccess(selectedImageInfo, true);
		else
			notice("选择图片失败");
		return false;
	}

	/**
	 * When there is no network, the raw coordinates are shown. A loc with no comma returns without
	 * changing the label. With "31.2,121.4" the comma is at index 4, so the values parsed are 31.2
	 * and 121.4.
	 */
	private void loadLocationDetail(final String loc) {
		if (!StringUtils.isBlank(loc)) {
			if (!zhiyueApplication.getSystemManager().netWorkable()) {
				postGeo.setText("获取地址失败,经纬度：" + loc);
			} else {
				int comma = loc.indexOf(",");
				if (comma == -1) {
					return;
				}
				try {
					final double latitude = Double.parseDouble(loc.substring(0,
							comma));
					final double longitude = Double.parseDouble(loc
							.substring(comma + 1));
					// Geocoding may go to the network, so it runs off the UI thread and the label is
					// set on it. An IOException or an empty result falls back to showing the raw
					// coordinates.
					new AsyncTask<Void, Void, String>() {
						@Override
						protected String doInBackground(Void... voids) {
							try {
								List<Address> addrs = geocoder
										.getFromLocation(latitude, longitude, 1);
								if (addrs != null && !addrs.isEmpty()) {
									Address addr = addrs.get(0);
									// Index 0 is the first address line of the first result.
									return addr.getAddressLine(0);
								}
							} catch (IOException e) {
							}
							return "获取地址失败,经纬度：" + loc;
						}

						@Override
						protected void onPostExecute(String text) {
							postGeo.setText(text);
						}
					}.execute();
				} catch (Exception e) {
					// A NumberFormatException from either half lands here and leaves the label
					// unchanged.
					return;
				}
			}
		}
	}

	/**
	 * An unreadable draft is replaced by an empty TougaoDraft. Unreadable image JSON leaves
	 * selectedImageInfos as it was set in onCreate.
	 */
	private void loadFromSaved(Bundle savedInstanceState) {
		String articleDraftJson = savedInstanceState
				.getString(BOUNDLE_ARTICLE_DRAFT);
		if (StringUtils.isNotBlank(articleDraftJson)) {
			try {
				tougaoDraft = metaParser.toTougaoDraft(articleDraftJson);
			} catch (DataParserException e) {
				tougaoDraft = new TougaoDraft();
			}
		}
		String selectedImageJson = savedInstanceState
				.getString(BOUNDLE_SELECTED_IMAGE_INFO);
		if (StringUtils.isNotBlank(selectedImageJson)) {
			try {
				selectedImageInfos = metaParser
						.toLocalImgInfos(selectedImageJson);
			} catch (DataParserException e) {
			}
		}
	}

	private void loadFromIntent() {
		Intent intent = getIntent();
		// The draft JSON comes from the intent through PublishActivityFactory. A parse failure
		// gives an empty draft and keeps the empty image list created in onCreate.
		String draftJson = PublishActivityFactory.getJson(intent);
		try {
			tougaoDraft = metaParser.toTougaoDraft(draftJson);
			selectedImageInfos = tougaoDraft.getImages();
		} catch (DataParserException e) {
			tougaoDraft = new TougaoDraft();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageIntent) {
		super.onActivityResult(requestCode, resultCode, imageIntent);
		// The controller turns the camera or gallery result into a LocalImgInfo. Any null result
		// shows a failure notice.
		LocalImgInfo selectedImageInfo = pictureDialogController
				.onActivityResult(requestCode, resultCode, imageIntent);
		if (selectedImageInfo != null) {
			// The entry is appended only after its view is added, so the list and the views stay
			// the same length.
			if (onGotImageSuccess(selectedImageInfo, false))
				selectedImageInfos.add(new ImageDraftImpl(selectedImageInfo,
						true, FIXPX, FIXPX));
		} else {
			notice("选择图片失败");
		}
	}

	/**
	 * Offers delete or cancel for one thumbnail. Deleting finds the entry by the path of the
	 * LocalImgInfo stored in the view's tag and removes both the list entry and the view at that
	 * same index.
	 */
	private void showDeleteImageDialog(final View view) {
		CharSequence[] items = { getString(R.string.btn_delete),
				getString(R.string.btn_cancel) };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("删除图片?");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					LocalImgInfo localImgInfo = (LocalImgInfo) view.getTag();
					int pos = findPos(localImgInfo);
					// When no entry matches, nothing is removed and the dialog is not dismissed
					// here.
					if (pos != -1) {
						selectedImageInfos.remove(pos);
						imageList.removeViewAt(pos);
						deleteImageDialog.dismiss();
					}
					break;
				case 1:
					deleteImageDialog.dismiss();
					break;
				}
	}
		});
		deleteImageDialog = builder.create();
		deleteImageDialog.show();
		deleteImageDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Decodes a downsampled bitmap and applies the stored rotation. When rotation returns a new
	 * bitmap the original is recycled, and when it returns null the unrotated bitmap is kept.
	 * Builds a FIXPX square thumbnail tagged with imgInfo and returns false only when decoding
	 * fails.
	 */
	protected boolean onGotImageSuccess(final LocalImgInfo imgInfo,
			boolean oldInsert) {
		boolean ok = false;
		Bitmap bm = ImageResizer.decodeSampledBitmapFromFile(imgInfo.getPath(),
				FIX_HEIGHT, FIX_HEIGHT);
		if (bm != null) {
			Bitmap bitmap = ImageResizer.rotateBitmap(bm, imgInfo.getRotate());
			if (bitmap != null) {
				if (bitmap != bm) {
					bm.recycle();
					bm = bitmap;
				}
			} else {
				notice("图片旋转失败,使用未旋转图片");
			}

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FIXPX, FIXPX);
			params.setMargins(8, 0, 8, 0);
			ImageView imageShow = new ImageView(getApplicationContext());
			imageShow.setLayoutParams(params);
			imageShow.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageShow.setImageBitmap(bm);
			imageShow.setTag(imgInfo);
			if (!oldInsert) {
				// The caller has not yet appended the new entry, so size() is exactly the index
				// that entry will get.
				imageList.addView(imageShow, selectedImageInfos.size());
			} else {
				imageList.addView(imageShow, 0);
			}
			imageShow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDeleteImageDialog(v);
				}
			});
			ok = true;
		} else {
			notice("图片原始数据失效");
		}
		return ok;
	}

	/**
	 * Matches by path with equals and returns the first hit. Two images with the same path
	 * therefore resolve to the earlier one, and -1 means no match.
	 */
	private int findPos(LocalImgInfo imgUpload) {
		for (int i = 0; i < selectedImageInfos.size(); i++) {
			if (imgUpload.getPath().equals(selectedImageInfos.get(i).getPath())) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void btnActionHeaderLeft(View v) {
		finish();
	}

	private boolean textNotEmpty(EditText inputer) {
		return inputer != null
				&& inputer.getText() != null
				&& StringUtils.isNotBlank(inputer.getText().toString());
	}

	/**
	 * Every finish call, including the left header button, goes through this check. Any non-blank
	 * title or text, or any attached image, shows the save dialog, and the sliding menu is closed
	 * first so the dialog is not hidden behind it.
	 */
	@Override
	public void finish() {
		if (textNotEmpty(textInput) || textNotEmpty(titleInput)
				|| !selectedImageInfos.isEmpty()) {
			initSaveDraftDialog();
			if (menu.isMenuShowing()) {
				menu.toggle();
			}
			saveDraftDialog.show();
		} else {
			super.finish();
		}
	}

	private void initSaveDraftDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.btn_save_draft)
				.setPositiveButton(R.string.btn_save,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface,
									int i) {
								// deliever returns null when validation fails, so the activity
								// stays open and the missing field's notice is shown.
								Draft draft = deliever(true);

								if (draft != null) {
									// Calling the superclass finish directly bypasses the
									// override, which would otherwise show this dialog again.
									TougaoActivity.super.finish();
									saveDraftDialog.dismiss();
								}
							}
						})
				.setNegativeButton(R.string.btn_delete,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialogInterface, int i) {
								// Discards the edits: the activity closes without adding anything
								// to DraftManager.
								TougaoActivity.super.finish();
								saveDraftDialog.dismiss();
							}
						});
		saveDraftDialog = builder.create();
		saveDraftDialog.setCanceledOnTouchOutside(true);
	}

	PictureDialogController pictureDialogController;
	static final int TAKE_PICTURE_FLAG = 1;
	static final int PEEK_PICTURE_FLAG = 2;
	private PictureDialogBuilder pictureDialogBuilder;

	@Override
	public void btnActionHeaderRight0(View v) {
		// Passing false adds the draft to DraftManager without the flush to storage done on the
		// save path.
		Draft draft = deliever(false);
		if (draft != null) {
			// The upload starts whatever checkBlocked returns. Only the refresh of the user field
			// depends on its result.
			if(!VenderLoader.checkBlocked(user, this)) {
				user = zhiyueModel.getUser();
			}
			DraftUploadService.start(this, draft, false);
			super.finish();
		}
	}

	/**
	 * Checks run in this order: blank body, blank title, body over 10000 characters, title over 50
	 * characters. Only the first failure's notice is shown. Length counts Java chars, not visible
	 * glyphs.
	 */
	private boolean checkText() {
		if (StringUtils.isBlank(textInput.getText().toString())) {
			notice("内容为空");
		} else if (StringUtils.isBlank(titleInput.getText().toString())) {
			notice("标题为空");
		} else if (textInput.getText().toString().length() > 10000) {
			notice("内容长度不能大于1万字");
		} else if (titleInput.getText().toString().length() > 50) {
			notice("内容长度不能大于50字");
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Copies the current inputs and the image list reference into tougaoDraft. When tougaoDraft is
	 * null it returns null and copies nothing.
	 */
	private Draft updateDraft() {
		String text = textInput.getText().toString();
		String title = titleInput.getText().toString();
		if (tougaoDraft != null) {
			tougaoDraft.setImages(selectedImageInfos);
			tougaoDraft.setPostText(text);
			tougaoDraft.setTitle(title);
		}
		return tougaoDraft;
	}

	/**
	 * Both paths add the validated draft to DraftManager. Only the save path flushes it on a
	 * background thread, so the disk write stays off the UI thread.
	 */
	protected Draft deliever(boolean justSave) {
		Draft draft = null;
		if (checkText()) {
			draft = updateDraft();
			DraftManager draftManager = zhiyueApplication.getDraftManager();
			draftManager.addDraft(draft);
			if (justSave) {
				notice("草稿已保存");
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... voids) {
						draftManager.flush();
						return null;
					}
				}.execute();
			}
		}
		return draft;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Syncs the inputs first so the serialized draft holds the current title, text and images.
		updateDraft();
		try {
			String draft = JsonWriter.writeValue(tougaoDraft);
			// Both values are serialized before either is stored, so a JsonFormaterException
			// leaves both keys absent, and loadFromSaved then finds nothing to restore.
			String images = JsonWriter.writeValue(selectedImageInfos);
			outState.putString(BOUNDLE_ARTICLE_DRAFT, draft);
			outState.putString(BOUNDLE_SELECTED_IMAGE_INFO, images);
		} catch (JsonFormaterException e) {
		}
		super.onSaveInstanceState(outState);
	}
}
