/*
 * Lets an admin compose a titled text post with up to 20 thumbnail images, a column chosen from a
 * spinner and an optional GPS location, then queue it as a draft for upload or save it locally.
 * onCreate builds the column list, restores the draft from saved state or from the launching
 * intent, and redraws its text, images and address through reloadData. selectedImageInfos and the
 * imageList strip are kept index-aligned, and deletion, reloading and appending all rely on that.
 * Posting and saving both go through deliever, which validates input, copies the form into
 * articleDraft and hands it to the DraftManager.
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.model.parser.MetaParser;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.draft.ArticleDraft;
import com.dormevio.zhiyue.android.model.meta.draft.ArticlePostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.LocalImgInfo;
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
import com.dormevio.zhiyue.android.view.navigation.controller.IMenuAction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 活动发表
 */
public class PublishActivity extends FrameActivity implements FrameActivity.FrameHeader2btn {

	/**
	 * Set in onCreate from the model's maximum width.
	 */
	int MAX_WIDTH;
	int MAX_HEIGHT;

	/**
	 * Side of each square thumbnail in pixels, converted from 60dp in onCreate.
	 */
	int FIXPX;

	private AlertDialog deleteImageDialog;

	static final int TAKE_PICTURE_FLAG = 1;
	static final int PEEK_PICTURE_FLAG = 2;

	ZhiyueModel zhiyueModel;

	EditText textInput;

	View adminAddImage;

	LinearLayout imageList;

	/**
	 * Images of the draft in the same order as the thumbnail views in imageList; any add or remove
	 * must touch both at the same index.
	 */
	List<ImageDraftImpl> selectedImageInfos;

	private PictureDialogBuilder pictureDialogBuilder;
	PictureDialogController pictureDialogController;

	Geocoder geocoder;

	/**
	 * True from the moment a location request starts until it fails or the user clears it; stops
	 * loadGps from starting a second request.
	 */
	boolean gpsLoading = false;
	UserLocationDetector myLocation;

	UserLocationDetector.LocationResult locationResult = new UserLocationDetector.LocationResult() {

		@Override
		public void gotLocation(Location location) {
			// No fix: stop the detector and show the failure text; a tap on the field tries again.
			if (location == null) {
				myLocation.destory();
				gpsLoading = false;
				postGeo.post(new Runnable() {
					@Override
					public void run() {
						postGeo.setText("获取地址失败");
					}
				});
			} else {
				String loc = location.getLatitude() + "," + location.getLongitude();
				articleDraft.setLoc(loc);
				loadLocationDetail(loc);
			}
		}
	};

	Spinner postClip;
	/**
	 * Only the columns shown in postClip, so a spinner position is also an index into this list.
	 */
	List<ClipMeta> clipMetaList;

	TextView postGeo;

	ImageView geoImageView;

	EditText titleInput;

	ZhiyueApplication zhiyueApplication;

	private AlertDialog saveDraftDialog;

	/**
	 * Holds the form contents; an ArticlePostDraft here means the add-image button is hidden.
	 */
	ArticleDraft articleDraft;

	ZhiyueScopedImageFetcher imageFetcher;

	MetaParser metaParser;

	/**
	 * Refreshed from the spinner by loadClipId before every validation, so checkText sees the
	 * current choice.
	 */
	String clipId;

	private static final int FIX_HEIGHT = 200;

	private static final String BOUNDLE_ARTICLE_DRAFT = "article_draft";
	private static final String BOUNDLE_SELECTED_IMAGE_INFO = "selected_image_info";
	private static final String BOUNDLE_SOURCE_DRAFT = "draft_source";

	public static void onBindSnsActivityResult(Context context, int resultCode, IMenuAction menuAction) {
		// Result code 2 reopens publishing with no draft, 3 shows the bind-required notice, and
		// any other code does nothing.
		if (resultCode == 2) {
			menuAction.gotoPublish(null);
		} else if (resultCode == 3) {
			Toast.makeText(context, "必须绑定微博才允许进入发布", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.admin_post);

		initHeader2BtnSP2(R.string.title_activity_admin_post, R.style.btn_style0, R.string.btn_cancel,
				R.style.btn_style1, R.string.btn_post);
		initSlidingMenu();

		postClip = (Spinner) findViewById(R.id.post_clip);
		geocoder = new Geocoder(this, Locale.CHINA);

		// For example, on a screen with density 2.0 this gives 120 pixels.
		FIXPX = DensityUtil.dp2px(this, 60.0F);

		zhiyueApplication = (ZhiyueApplication) getApplication();
		zhiyueModel = zhiyueApplication.getZhiyueModel();

		metaParser = new MetaParser(new JsonParser());

		ClipMetaList clipMetaList = zhiyueModel.getAppClips();

		List<String> datas = buildDatas(clipMetaList);

		// The base class finish is called here so the draft prompt in the overridden finish, which
		// reads the inputs and image list, is skipped before they are set up.
		if (datas.isEmpty()) {
			notice("没有找到拥有发布权限的栏目，请在设置中清空缓存或重启应用");
			super.finish();
		} else {
			// Spinner items come from buildDatas in the same order as clipMetaList, which
			// loadClipId depends on.
			postClip.setAdapter(new ClipSpinAdapter(this, android.R.layout.simple_spinner_item,
					datas.toArray(new String[datas.size()]), getLayoutInflater(), getResources(), postClip));

			geoImageView = (ImageView) findViewById(R.id.geoflag);
			postGeo = (TextView) findViewById(R.id.post_geo);

			MAX_WIDTH = zhiyueModel.getMaxWidthPixels();
			// Integer division runs first: a width of 1080 gives 270 * 3 = 810, and 1082 also
			// gives 810.
			MAX_HEIGHT = MAX_WIDTH / 4 * 3;

			pictureDialogController = new PictureDialogController(this, zhiyueApplication.getSystemManager(),
					TAKE_PICTURE_FLAG, PEEK_PICTURE_FLAG);

			pictureDialogBuilder = new PictureDialogBuilder(this, pictureDialogController);

			adminAddImage = findViewById(R.id.btn_add_img);
			textInput = (EditText) findViewById(R.id.post_content);
			imageList = (LinearLayout) findViewById(R.id.post_img_holder);
			titleInput = (EditText) findViewById(R.id.post_title);

			imageFetcher = zhiyueApplication.createScopedImageFetcher();

			// A saved state wins over the intent so a recreated screen keeps the user's edits.
			if (savedInstanceState != null) {
				loadFromSaved(savedInstanceState);
			} else {
				loadFromIntent();
			}

			// Both loaders can leave the list null, for example when the saved image JSON fails to
			// parse.
			if (selectedImageInfos == null) {
				selectedImageInfos = new ArrayList<ImageDraftImpl>(0);
			}

			reloadData();

			View.OnClickListener chooseImageOnClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The picker opens only while the list holds fewer than 20 images.
					if (selectedImageInfos.size() >= 20) {
						notice("图片不能大于20张");
					} else {
						pictureDialogBuilder.show();
					}
				}
			};

			adminAddImage.setOnClickListener(chooseImageOnClickListener);

			View locationView = findViewById(R.id.geo_field);
			myLocation = new UserLocationDetector();
			locationView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The field toggles: with no stored location it starts a lookup (a no-op while
					// one is running), and with one it clears it.
					if (StringUtils.isBlank(articleDraft.getLoc())) {
						loadGps();
					} else {
						unloadGps();
					}
				}
			});

			// 如果草稿中的地址为空，才去获取当前地址
			if (StringUtils.isBlank(articleDraft.getLoc())) {
				loadGps();
			}
		}
	}

	/**
	 * Stops the detector, resets the icon and hint, and drops the coordinate so the draft is saved
	 * without a location.
	 */
	private void unloadGps() {
		myLocation.destory();
		geoImageView.setImageResource(R.drawable.geoflag);
		postGeo.setText(getResources().getText(R.string.admin_post_field_map));
		articleDraft.setLoc(null);
		gpsLoading = false;
	}

	@Override
	protected void onDestroy() {
		if (myLocation != null) {
			myLocation.destory();
		}
		super.onDestroy();
	}

	private void loadGps() {
		if (!gpsLoading) {
			// The request is posted to the view's queue, so the icon and text below are updated
			// before it runs.
			postGeo.post(new Runnable() {
				@Override
				public void run() {
					PublishActivity.this.myLocation.getLocation(PublishActivity.this, locationResult);
				}
			});

			geoImageView.setImageResource(R.drawable.geoflag_active);
			postGeo.setText("获取地址中...");
			gpsLoading = true;
		}
	}

	/**
	 * Keeps only columns of the normal type with editable equal to 1, filling the name list and
	 * clipMetaList in step; a null input gives two empty lists.
	 */
	private List<String> buildDatas(ClipMetaList clipMetaList) {
		List<String> datas = new ArrayList<String>(0);
		this.clipMetaList = new ArrayList<ClipMeta>(0);
		if (clipMetaList != null) {
			for (ClipMeta clipMeta : clipMetaList) {
				if (clipMeta.getType() == ClipMeta.ColumnType.normal.ordinal() && clipMeta.getEditable() == 1) {
					datas.add(clipMeta.getName());
					this.clipMetaList.add(clipMeta);
				}
			}
		}
		return datas;
	}

	private void reloadData() {
		String postText = null;
		String title = null;

		// Restores text, title and thumbnails from the draft; blank values leave the inputs as
		// they are.
		if (articleDraft != null) {
			postText = articleDraft.getPostText();
			title = articleDraft.getTitle();

			if (selectedImageInfos != null) {
				// Walk the list backwards because each image is inserted at the head of the strip;
				// reversing keeps the views in the same order as the list. An image that gets no
				// view leaves the list, so list and strip positions stay equal.
				for (int i = selectedImageInfos.size() - 1; i >= 0; i--) {
					ImageDraftImpl image = selectedImageInfos.get(i);
					LocalImgInfo imgInfo = new LocalImgInfo(image.getPath(), image.getRotate());
					// A blank path or a failed decode drops the entry, so a stale draft shows only
					// the images that still load.
					if (StringUtils.isBlank(image.getPath()) || !reloadLocalImage(imgInfo, image.isLocal())) {
						selectedImageInfos.remove(i);
					}
				}
			}
		}

		if (StringUtils.isNotBlank(postText)) {
			textInput.setText(postText);
		}

		if (StringUtils.isNotBlank(title)) {
			titleInput.setText(title);
		}

		// 如果草稿中的地址不为空，才去更新当前显示
		if (!StringUtils.isBlank(articleDraft.getLoc())) {
			geoImageView.setImageResource(R.drawable.geoflag_active);
			postGeo.setText("获取地址中...");
			postGeo.post(new Runnable() {
				@Override
				public void run() {
					loadLocationDetail(articleDraft.getLoc());
				}
			});
		}
	}

	/**
	 * Forwards to onGotImageSuccess with insertHead set, since reloadData walks the list from the
	 * end.
	 */
	private boolean reloadLocalImage(LocalImgInfo imgInfo, boolean local) {
		if (imgInfo != null) {
			return onGotImageSuccess(imgInfo, true, local);
		} else {
			notice("选择图片失败");
			return false;
		}
	}

	private void loadLocationDetail(final String coordinate) {
		// A blank coordinate leaves the text untouched, and without a network only the raw
		// coordinate is shown.
		if (!StringUtils.isBlank(coordinate)) {
			if (!zhiyueApplication.getSystemManager().netWorkable()) {
				postGeo.setText("获取地址失败,经纬度：" + coordinate);
			} else {
				// Splits at the first comma, for example "31.23,121.47" gives latitude 31.23 and
				// longitude 121.47; with no comma or a number that fails to parse, the displayed
				// text is left as it was.
				int commaIndex = coordinate.indexOf(",");
				if (commaIndex != -1) {
					try {
						final double latitude = Double.parseDouble(coordinate.substring(0, commaIndex));
						final double longitude = Double.parseDouble(coordinate.substring(commaIndex + 1));
						// The geocoder may go to the network, so it runs off the UI thread.
						new AsyncTask<Void, Void, String>() {
							@Override
							protected String doInBackground(Void... voids) {
								try {
									List<Address> addrList = geocoder.getFromLocation(latitude, longitude, 1);
									if (addrList != null && !addrList.isEmpty()) {
										return addrList.get(0).getAddressLine(0);
									}
								} catch (IOException e) {
								}
								// Reached when the lookup throws or finds no address.
								return "获取地址失败,经纬度：" + coordinate;
							}

							@Override
							protected void onPostExecute(String text) {
								postGeo.setText(text);
							}
						}.execute();
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * Any source value other than the article name, including a missing one, is read as an
	 * ArticlePostDraft and hides the add-image button. A draft that fails to parse becomes an
	 * empty ArticleDraft.
	 */
	private void loadFromSaved(Bundle savedInstanceState) {
		String articleDraftStr = savedInstanceState.getString(BOUNDLE_ARTICLE_DRAFT);
		if (StringUtils.isNotBlank(articleDraftStr)) {
			try {
				if (PublishActivityFactory.AdminSource.article.name().equals(savedInstanceState
						.getString(BOUNDLE_SOURCE_DRAFT))) {
					articleDraft = metaParser.toArticleDraft(articleDraftStr);
				} else {
					articleDraft = metaParser.toArticlePostDraft(articleDraftStr);
					adminAddImage.setVisibility(View.GONE);
				}
			} catch (DataParserException e) {
				articleDraft = new ArticleDraft();
			}
		}

		String selectedImageInfoStr = savedInstanceState.getString(BOUNDLE_SELECTED_IMAGE_INFO);
		if (StringUtils.isNotBlank(selectedImageInfoStr)) {
			try {
				// On a parse failure the list stays null and onCreate replaces it with an empty
				// one.
				selectedImageInfos = metaParser.toLocalImgInfos(selectedImageInfoStr);
			} catch (DataParserException e) {
			}
		}
	}

	private void loadFromIntent() {
		Intent intent = getIntent();
		int intSource = PublishActivityFactory.getSource(intent);
		// The intent carries the source as an ordinal of AdminSource.
		PublishActivityFactory.AdminSource source = PublishActivityFactory.AdminSource.values()[intSource];

		String json = PublishActivityFactory.getJson(intent);
		switch (source) {
		case article:
			try {
				articleDraft = metaParser.toArticleDraft(json);
			} catch (DataParserException e) {
				articleDraft = new ArticleDraft();
			}
			break;
		case article_post:
			try {
				// The button is hidden only when the post draft parses; on failure an empty
				// ArticlePostDraft is used and the button stays visible.
				articleDraft = metaParser.toArticlePostDraft(json);
				adminAddImage.setVisibility(View.GONE);
			} catch (DataParserException e) {
				articleDraft = new ArticlePostDraft();
			}
			break;
		}
		// The image list comes from the draft itself, so updateDraft later sets the same entries
		// back.
		selectedImageInfos = articleDraft.getImages();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for every result; when the controller returns no image, the failure notice is
		// shown.
		LocalImgInfo imgInfo = pictureDialogController.onActivityResult(requestCode, resultCode, data);

		if (imgInfo != null) {
			// The view is inserted at the current list size before the list grows, so the new
			// image gets the same index in both.
			if (onGotImageSuccess(imgInfo, false, true)) {
				selectedImageInfos.add(new ImageDraftImpl(imgInfo, true, FIXPX, FIXPX));
			}
		} else {
			notice("选择图片失败");
		}
	}

	private void showDeleteImageDialog(final View view) {
		final CharSequence[] items = { getString(R.string.btn_delete), getString(R.string.btn_cancel) };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("删除图片?");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					// The tag holds the LocalImgInfo set in onGotImageSuccess; findPos matches it
					// by path to the first entry with that path.
					LocalImgInfo imgInfo = (LocalImgInfo) view.getTag();
					int pos = findPos(imgInfo);
					// Removing the same index from the list and the strip keeps them aligned; if
					// no match is found the dialog stays open.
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
	 * Returns false only when a local file cannot be decoded; in that case no view is added and
	 * the caller must not add or must drop the list entry.
	 */
	protected boolean onGotImageSuccess(LocalImgInfo imgInfo, boolean insertHead, boolean local) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FIXPX, FIXPX);
		params.setMargins(8, 0, 8, 0);

		ImageView imageShow = new ImageView(getApplicationContext());
		imageShow.setLayoutParams(params);
		imageShow.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageShow.setTag(imgInfo);

		if (local) {
			// FIX_HEIGHT is passed as both requested dimensions, which bounds the sampled decode.
			Bitmap loadedBitmap = ImageResizer.decodeSampledBitmapFromFile(imgInfo.getPath(), FIX_HEIGHT, FIX_HEIGHT);
			if (loadedBitmap == null) {
				notice("图片原始数据失效");
				return false;
			}
			Bitmap rotatedBitmap = ImageResizer.rotateBitmap(loadedBitmap, imgInfo.getRotate());
			if (rotatedBitmap != null) {
				// Rotation may return the same bitmap for no turn; only a new one lets the
				// original be recycled.
				if (rotatedBitmap != loadedBitmap) {
					loadedBitmap.recycle();
					loadedBitmap = rotatedBitmap;
				}
			} else {
				notice("图片旋转失败,使用未旋转图片");
			}

			imageShow.setImageBitmap(loadedBitmap);
			// Only local thumbnails get the tap-to-delete listener.
			imageShow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showDeleteImageDialog(view);
				}
			});
		} else {
			// Remote images are loaded asynchronously by the scoped fetcher into the view.
			imageFetcher.loadImage(imgInfo.getPath(), FIX_HEIGHT, FIX_HEIGHT, imageShow);
		}

		// insertHead is used by reloadData, which walks backwards, and appending at the list size
		// is used for new picks.
		if (!insertHead) {
			imageList.addView(imageShow, selectedImageInfos.size());
		} else {
			imageList.addView(imageShow, 0);
		}

		return true;
	}

	private int findPos(LocalImgInfo imgInfo) {
		for (int i = 0; i < selectedImageInfos.size(); i++) {
			if (imgInfo.getPath().equals(selectedImageInfos.get(i).getPath())) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void btnActionHeaderLeft(View v) {
		finish();
	}

	private boolean textNotEmpty(EditText editText) {
		return editText != null && editText.getText() != null && StringUtils.isNotBlank(editText.getText().toString());
	}

	@Override
	public void finish() {
		// Any non-blank text or title or any image triggers the save-or-discard prompt; otherwise
		// the screen closes at once.
		if (textNotEmpty(textInput) || textNotEmpty(titleInput) || !selectedImageInfos.isEmpty()) {
			initSaveDraftDialog();
			// The sliding menu is closed first so the dialog is shown over the form.
			if (menu.isMenuShowing()) {
				menu.toggle();
			}
			saveDraftDialog.show();
		} else {
			super.finish();
		}
	}

	/**
	 * A new dialog is built on each prompt; both buttons close the screen through the base class
	 * finish so the prompt does not open again.
	 */
	private void initSaveDraftDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(PublishActivity.this).setTitle(R.string.btn_save_draft)
				.setPositiveButton(R.string.btn_save, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// checkText validates clipId, so it is loaded first, as the post button does.
						loadClipId();
						// The screen stays open when validation fails, so the user can correct the
						// input.
						if (deliever(true) != null) {
							PublishActivity.super.finish();
							saveDraftDialog.dismiss();
						}
					}
				}).setNegativeButton(R.string.btn_delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						PublishActivity.super.finish();
						saveDraftDialog.dismiss();
					}
				});

		saveDraftDialog = builder.create();
		saveDraftDialog.setCanceledOnTouchOutside(true);
	}

	private void loadClipId() {
		// Spinner position maps straight into clipMetaList because buildDatas filled both in the
		// same order.
		ClipMeta clipMeta = clipMetaList.get(postClip.getSelectedItemPosition());
		clipId = clipMeta.getId();
	}

	@Override
	public void btnActionHeaderRight0(View v) {
		loadClipId();

		// Here deliever adds the draft to the manager without a flush, and the upload service
		// takes it from there.
		Draft draft = deliever(false);
		if (draft != null) {
			DraftUploadService.start(this, draft, false);
			super.finish();
		}
	}

	/**
	 * Checks run in order and only the first failure is shown; the limits count characters of the
	 * string, so 10000 for the content and 50 for the title.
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
		} else if (StringUtils.isBlank(clipId)) {
			notice("未选择栏目");
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Copies the current inputs, images and column into articleDraft and returns it, or returns
	 * null when there is no draft.
	 */
	private Draft updateDraft() {
		loadClipId();

		String postContent = textInput.getText().toString();
		String postTitle = titleInput.getText().toString();

		if (articleDraft != null) {
			articleDraft.setImages(selectedImageInfos);
			articleDraft.setPostText(postContent);
			articleDraft.setTitle(postTitle);
			articleDraft.setClipId(clipId);
		}

		return articleDraft;
	}

	/**
	 * Returns null when validation fails; otherwise the draft is added to the DraftManager in both
	 * modes, and only when saving is it flushed on a background thread.
	 */
	protected Draft deliever(boolean saveDraft) {
		if (!checkText()) {
			return null;
		}

		Draft draft = updateDraft();

		// 保存草稿，通过其他方式启动上传数据
		final DraftManager draftManager = zhiyueApplication.getDraftManager();
		draftManager.addDraft(draft);

		if (saveDraft) {
			notice("草稿已保存");
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... voids) {
					draftManager.flush();
					return null;
				}
			}.execute();
		}

		return draft;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The inputs are written into the draft first so the serialized JSON matches what is on
		// screen.
		updateDraft();
		try {
			String articleSource = JsonWriter.writeValue(articleDraft);
			String selectedImageSource = JsonWriter.writeValue(selectedImageInfos);
			// stored as the plain enum name so loadFromSaved can compare it directly
			String draftSource = articleDraft instanceof ArticlePostDraft ? PublishActivityFactory.AdminSource.article_post
					.name() : PublishActivityFactory.AdminSource.article.name();
			// If serialization throws, none of the three keys are written and loadFromSaved finds
			// blank values.
			outState.putString(BOUNDLE_ARTICLE_DRAFT, articleSource);
			outState.putString(BOUNDLE_SELECTED_IMAGE_INFO, selectedImageSource);
			outState.putString(BOUNDLE_SOURCE_DRAFT, draftSource);
		} catch (JsonFormaterException e) {
		}
		super.onSaveInstanceState(outState);
	}
}
