/*
 * Abstract base for download tasks that fetch XML from the server, parse it and save the results
 * in the local database and files. getXml and the other stream getters return null instead of
 * throwing, and callers turn a null into "DOWNLOAD_ERROR". getSearchCategory syncs categories:
 * deleteDiff removes those the server no longer lists, the list is stored when it is newer, and
 * icons can then be downloaded, with each category's icon_image rewritten to the saved path.
 * getData and decodeData run downloader and decoder lists and move a shared progress dialog
 * forward. createAirTagImage composites a spot thumbnail onto a marker background.
 */
package jp.co.jaltavik.bizar.walkar.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.access.CategoryDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.EnvironmentDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.OrganizationDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.category.SearchCategoryData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.category.SubSearchCategoryData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.spot.SpotData;
import jp.co.jaltavik.bizar.walkar.datasource.xmlparser.category.SearchCategoryParser;
import jp.co.jaltavik.bizar.walkar.datasource.xmlparser.org.OrganizationListParser;
import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.ui.utility.CheckLocale;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.ServerAccesser;
import jp.co.jaltavik.bizar.walkar.utility.UtilFile;

public abstract class DownLoadTask extends AsyncTask<String, Integer, String> implements ITaskErrorCode {

	/** タグ */
	protected static final String TAG = "DownLoadTask";

	/** サムネイルのサイズ(X軸) */
	private static final int THUMBNAIL_SIZE_X = 100;
	/** サムネイルのサイズ(Y軸) */
	private static final int THUMBNAIL_SIZE_Y = 100;
	/** サムネイル画像の中のサムネイル画像のオフセット(X軸) */
	private static final int THUMBNAIL_OFFSET_X = 12;
	/** サムネイル画像の中のサムネイル画像のオフセット(Y軸) */
	private static final int THUMBNAIL_OFFSET_Y = 12;


	protected Activity activity = null;							//アクティビティ

	protected ProgressDialog progressDialog = null;				//通信ダイアログ

	protected IAsyncTaskListener listener = null;				//非同期終了イベント

	/**
	 * Set by the first getOrgList call and never reset, so it limits refreshes to one per task
	 * instance.
	 */
	private boolean orgListRefreshed = false;					//組織一覧を再取得済み

	public DownLoadTask(Activity activity, IAsyncTaskListener listener) {
		this.activity = activity;
		this.listener = listener;
	}


	/**
	 * Subclasses override this; the base version only logs and returns null.
	 */
	protected String processOnLine(){
		LogWrapper.e(TAG, "stab!");
		return null;
	}

	/**
	 * Base version is a placeholder that logs and returns null; the private typed overload below
	 * handles category lists.
	 */
	protected String processDownLoad(Object list,int getFrom){
		LogWrapper.e(TAG, "stab!");
		return null;
	}

	/**
	 * ＸＭＬを取得する。
	 * @return XMLコンテンツ
	 */
	protected InputStream getXml(String url) {
		// Any exception from the request is logged and null is returned, so callers must treat
		// null as a failed download.
		InputStream in = null;
		LogWrapper.d(TAG, "getXml");

		try {
			LogWrapper.d(TAG, "url:"+url);
			in = ServerAccesser.getInputStreamFromHttp(activity, url);
		} catch(Exception e) {
			if(in != null) {
				try {
					in.close();
					in = null;
				} catch(Exception e1) {
					LogWrapper.d(TAG, e1.getMessage());
				}
			}

			if(e.getMessage() != null) {
				LogWrapper.d(TAG, e.getMessage());
			}
		}

		return in;
	}


	/**
	 * 組織一覧取得
	 * @return 結果文字列
	 */
	 protected String getOrgList() {
		 // Every caller retries its request after this refresh. The list is refreshed once per
		 // task, so a server that keeps answering NG_GROUP_ID ends the retries here.
		 if (orgListRefreshed) {
			 return "PARSER_ERROR";
		 }
		 orgListRefreshed = true;
		//組織一覧XML取得
		 String lang = CheckLocale.getCurrentAppLanguage(activity);
		 String platform = activity.getResources().getString(R.string.platform);
		 String version = activity.getResources().getString(R.string.xml_version);
	     // The stream is parsed as it arrives; no stream means "DOWNLOAD_ERROR" without parsing.
	     InputStream is = getOrganizaitionXml(lang, platform, version);
	     if(is == null) {
	    	 return "DOWNLOAD_ERROR";
	     } else {
			try {
				//組織一覧XMLパース
				OrganizationListParser parser = new OrganizationListParser(activity, is);
				String errorCode = parser.getErrorCode();

				// A parser error code other than "SUCCESS_PARSE" is handed back to the caller
				// unchanged, while a validation failure becomes "PARSER_ERROR".
				if( errorCode.equals("SUCCESS_PARSE") ){
					// 組織一覧データを保存
		            if(parser.validate() == 0) {
		    			// Organizations are stored only after both parse and validate succeed.
		    			OrganizationDataHelper helper = new OrganizationDataHelper();
		    			helper.setList(parser.getParseValue());
		    			return "SUCCESS";
		            } else {
		            	return "PARSER_ERROR";
		            }
				} else {
					return errorCode;
				}
			} catch(Exception e) {
				throw e;
			}
	     }

	 }


	/**
	 * 組織一覧XMLの取得
	 * @return InputStream
	 */
	protected InputStream getOrganizaitionXml(String lang, String platform, String version) {
		InputStream in = null;
		LogWrapper.d(TAG, "getOrganizaitionXml");

		try {
			// The URL comes from TaskRequestUrlFactory; any failure during the request yields
			// null.
			String url = TaskRequestUrlFactory.createOrgListApiUrl(activity);
			LogWrapper.d(TAG, "url:"+url);

			in = ServerAccesser.getInputStreamFromHttp(activity, url);
		} catch(Exception e) {
			if(in != null) {
				try {
					in.close();
					in = null;
				} catch(Exception e1) {
					LogWrapper.d(TAG, e1.getMessage());
				}
			}

			LogWrapper.d(TAG, e.getMessage());
		}

		return in;
	}

	protected String getSearchCategory(boolean isDownload) {
		//カテゴリ一覧XML取得
		String lang = CheckLocale.getCurrentAppLanguage(activity);
		 String platform = activity.getResources().getString(R.string.platform);
		 String version = activity.getResources().getString(R.string.xml_version);
		 InputStream is = getSearchCategoryXml(lang, platform, version);

		 if(is == null) {
	    	 return "DOWNLOAD_ERROR";
	     } else {
			try {
				//カテゴリ一覧XMLパース
				SearchCategoryParser parser = new SearchCategoryParser(activity, is);
				String errorCode = parser.getErrorCode();

				if( errorCode.equals("SUCCESS_PARSE") ){
		            if(parser.validate() == 0) {
		            	// The result string of processDownLoad is not checked here, so this method
		            	// goes on to return "SUCCESS" once parsing and validation pass.
		            	processDownLoad(parser.getParseValue(), 0);
		            	if(isDownload){
		            		//カテゴリー情報のDB格納後、アイコン画像をダウンロードする
		            		processDownloadIcon();
		            	}
		            } else {
		            	return "PARSER_ERROR";
		            }
				} else {
					return errorCode;
				}
			} catch(Exception e) {
				throw e;
			} finally{
				// The stream is closed in every outcome, including when the parse throws.
				if(is != null) {
					try {
						is.close();
					} catch (IOException e1) {
						LogWrapper.w(TAG, e1);
					}
				}
			}
	     }
		 return "SUCCESS";
	}

	/**
	 * カテゴリ一覧XMLの取得
	 * @return InputStream
	 */
	protected InputStream getSearchCategoryXml(String lang, String platform, String version) {
		InputStream in = null;
		LogWrapper.d(TAG, "getSearchCategoryXml");

		try {
			String url = TaskRequestUrlFactory.createSearchCategoryApiUrl(activity);
			LogWrapper.d(TAG, "url:"+url);

			in = ServerAccesser.getInputStreamFromHttp(activity, url);
		} catch(Exception e) {
			if(in != null) {
				try {
					in.close();
					in = null;
				} catch(Exception e1) {
					LogWrapper.d(TAG, e1.getMessage());
				}
			}

			LogWrapper.d(TAG, e.getMessage());
		}

		return in;
	}

	/**
	 * データをデータベースおよびファイルに保存
	 * @param list カテゴリデータリスト
	 * @param getFrom DB取得or変更無し判定
	 * @return 結果文字列
	 */
	private String processDownLoad(ArrayList<SearchCategoryData> list, int getFrom) {
		LogWrapper.i(TAG, "processDownLoad SearchCategoryData.");
		CategoryDataHelper helper = new CategoryDataHelper();
		LogWrapper.d(TAG, "list size"+list.size());
		// An empty server list stops here before deleteDiff, so no local category is removed when
		// the server returns nothing.
		if(list.size() < 1) {
			return "DOWNLOAD_ERROR";
		}
		// Categories the server dropped are removed before the date check, so they go even when
		// the list is not newer.
		deleteDiff(list);

		//------------------------------------
		//	データ作成
		//------------------------------------

		EnvironmentDataHelper enviroment = new EnvironmentDataHelper();
		// The first entry's update_date stands for the whole list when it is compared with the
		// stored data for the active organization.
		boolean isBefore = helper.isBefore(list.get(0).update_date, enviroment.getActiveOrganizationId());
		LogWrapper.d(TAG, "isBefore:"+list.get(0).update_date);

		// Only a newer list replaces stored data; old icon folders are deleted first, while
		// helper.getData still returns the previous rows.
		if(isBefore) {
			//ファイル削除
			deleteOldFile(helper.getData());
			//DBへ保存
			LogWrapper.d(TAG, "helper.setData(list)");
			helper.setData(list);
			LogWrapper.d(TAG, "helper.setData(list)"+list.get(0).icon_image);
		}


		LogWrapper.i(TAG, "processDownLoad SearchCategoryData END.");
		return "SUCCESS";
	}
	/**
	 * カテゴリ用アイコンダウンロード
	 * @return 処理結果
	 */
	private String processDownloadIcon(){
		//ダウンロード用アイテム作成
		CategoryDataHelper helper = new CategoryDataHelper();
		// Starts from the stored rows, not the parsed list, so icon paths are rewritten on what
		// was just saved.
		ArrayList<SearchCategoryData> list = (ArrayList<SearchCategoryData>)helper.getData();

		//ダウンロード用アイテムリスト作成
		for(int i=0;i<list.size();i++) {
			SearchCategoryData category = list.get(i);
			// The list is filtered in place: each removal is followed by i--, so the next element,
			// which shifts into slot i, is still checked. With [local A, http B], A is removed at
			// i=0, i becomes 0 again, and B is kept.
			if(category.icon_image!=null&&!category.icon_image.equals("")) {
				int indeofIcon = category.icon_image.indexOf("http://");
				if(indeofIcon < 0) {
					//http://が含まれていない(ローカルパスの)とき
					list.remove(i);
					i--;
				}
			} else {
				list.remove(i);
				i--;
			}

		}
		//ダウンロードアイテムがない場合は何もしない
		if(list.size() != 0) {
			ArrayList<FileDownloader> downloadList = createDownLoadList(activity, list, 0);
			ArrayList<FileDownloader> failedList = new ArrayList<FileDownloader>();
			//ダウンロード処理
			for( FileDownloader downloader : downloadList) {
				boolean result = downloader.getData();
				// A failed download is logged and left out, so its category keeps its URL.
				if(!result) {
					LogWrapper.e(TAG, "DOWNLOAD_ERROR");
					failedList.add(downloader);
				}
			}
			// Only successful downloads remain, so extractDownLoadFile rewrites icon paths just
			// for those categories.
			downloadList.removeAll(failedList);

			//APIレスポンス用アイテム作成
			String result = extractDownLoadFile(list, downloadList);

			// The rows saved here are only the categories that had http icons.
			if("SUCCESS".equals(result)) {
				helper.setData(list);
			}
			return result;
		} else {
			return "SUCCESS";
		}
	}

	/**
	 * 過去データファイル削除
	 */
	private void deleteOldFile(List<SearchCategoryData> list) {
		for( SearchCategoryData searchCategory :  list){
			LogWrapper.v(TAG, "deleteOldFile:"+searchCategory.icon_image);
			//アイコン画像を削除する
			if(!searchCategory.icon_image.equals("")) {
				// Deletes the folder containing the icon, not just the icon file.
				UtilFile.DeleteFile(new File(searchCategory.icon_image).getParentFile());
			}
		}
	}

	/**
	 * 差分を削除
	 */
	private void deleteDiff(List<SearchCategoryData> list) {
		CategoryDataHelper helper = new CategoryDataHelper();

		//現在保持しているカテゴリーデータ
		List<SearchCategoryData> dbList = helper.getData();

		//DBデータ　⇔　ＸＭＬ
		for(int i=0;i<dbList.size();i++) {
			SearchCategoryData dbData = dbList.get(i);
			for(int j=0;j<list.size();j++) {
				SearchCategoryData serverData = list.get(j);
				if(dbData.category_id.equals(serverData.category_id)) {
					//xmlに含まれている
					//サブコンテンツの差分削除
					deleteDiffSubCategory(dbData.sub_category_list, serverData.sub_category_list);

					// Stepping i back after the removal keeps the loop from skipping the element
					// that moves into this index.
					dbList.remove(i);
					i--;
					break;
				}
			}
		}

		//削除対象を削除
		for(int i=0;i<dbList.size();i++) {
			SearchCategoryData category = dbList.get(i);
			deleteCategory(category.category_id);
		}
	}
	/**
	 * カテゴリーデータ削除
	 * @param categoryCode カテゴリーＩＤ
	 */
	private void deleteCategory(String categoryCode) {
		//カテゴリーデータ
		CategoryDataHelper helper = new CategoryDataHelper();
		// The database row is removed first, then the icon file saved for that category id in
		// internal storage.
		helper.delete(categoryCode);


		//カテゴリーファイル
		FileDeleter iconDeleter = new FileDeleter(activity, categoryCode, BaseFileController.FILE_TYPE_CATEGORY_ICON, BaseFileController.SAVE_TO_INTERNAL);
		iconDeleter.deleteFile();
	}

	/**
	 * サブコンテンツ差分データ削除
	 * @param dbList データベース
	 * @param xmlList XMLから取得されたデータ
	 */
	private void deleteDiffSubCategory(List<SubSearchCategoryData> dbList,List<SubSearchCategoryData> xmlList) {
		// A category without sub categories has a null list.
		if(dbList == null) {
			return;
		}
		for(int i=0;i<dbList.size();i++) {
			SubSearchCategoryData dbData  = dbList.get(i);
			// A null server sub list matches nothing, so every stored sub category of that
			// category is deleted.
			for(int j=0;xmlList!=null&&j<xmlList.size();j++) {
				SubSearchCategoryData xmlData = xmlList.get(j);
				if(dbData.sub_category_id.equals(xmlData.sub_category_id)) {
					dbList.remove(i);
					i--;
					break;
				}
			}
		}
		//削除対象を削除
		for(int i=0;i<dbList.size();i++) {
			SubSearchCategoryData sub = dbList.get(i);
			deleteSubCategory(sub.sub_category_id);
		}


	}
	/**
	 * サブコンテンツデータ削除
	 * @param categoryCode サブコンテンツID
	 */
	private void deleteSubCategory(String categoryCode) {
		CategoryDataHelper helper = new CategoryDataHelper();
		// Sub categories are deleted through the same helper call as categories, keyed by their
		// own id.
		helper.delete(categoryCode);
	}
	/**
	 * ファイルダウンロード用リスト作成
	 * @param categoryList リストデータ
	 * @param getFrom 取得元
	 * @return ArrayList<FileDownloader>
	 */
	private ArrayList<FileDownloader> createDownLoadList(Context context,ArrayList<SearchCategoryData> categoryList, int getFrom) {
		ArrayList<FileDownloader> list;
		// Null input gives a null list, which extractDownLoadFile reports as "DOWNLOAD_ERROR".
		if(categoryList == null) {
			list = null;
			LogWrapper.d(TAG, "null");
		} else {
			list = new ArrayList<FileDownloader>();

			//カテゴリーデータのアイコンイメージ作成
			for(SearchCategoryData data : categoryList){
				// Categories with an empty icon path get no downloader.
				if(!data.icon_image.equals("")){
					list.add(new FileDownloader(context, null, data.category_id, data.icon_image, 0, BaseFileController.FILE_TYPE_CATEGORY_ICON, getFrom, BaseFileController.SAVE_TO_INTERNAL, false));
				}
			}
		}

		return list;
	}

	private String extractDownLoadFile(ArrayList<SearchCategoryData> categoryList, ArrayList<FileDownloader> list) {
		LogWrapper.d(TAG, "extractDownLoadFile");

		if(categoryList != null && list != null) {
			if(list.size()!=0) {
				//カテゴリーデータのアイコンイメージ
				for(SearchCategoryData data : categoryList){
					for( FileDownloader downloader : list) {
						// Categories and downloaders are matched by category_id against
						// downloader.getId(); a matched category's icon_image becomes the local
						// save path.
						if(!data.icon_image.equals("") && data.category_id.equals(downloader.getId())){
							data.icon_image = downloader.getSavePath();
							LogWrapper.d(TAG, "extractDownLoadFile:"+data.icon_image);
						}
					}
				}
			} else {
				LogWrapper.d(TAG, "no category images.");
			}
			// "DOWNLOAD_ERROR" comes only from a null list; an empty download list still counts as
			// success.
			return "SUCCESS";
		}
		LogWrapper.d(TAG, "null");
		return "DOWNLOAD_ERROR";
	}

	/**
	 * ファイルダウンロード
	 * @param list FileDownloaderリスト
	 * @return 結果文字列
	 */
	protected String getData(ArrayList<FileDownloader> list, ProgressDialog progressDialog) {
		String errorCode = "SUCCESS";
		int initProgress = 0;
		float progressPerData = 0;

		if(progressDialog != null) {
			initProgress = progressDialog.getProgress();
			// Each item gets half of the remaining dialog range divided by the item count plus
			// one. With max 100, start 0 and 4 items that is 100 / 2 / 5 = 10, so progress reads
			// 0, 10, 20 and 30 after the items.
			progressPerData = (progressDialog.getMax() - initProgress) / 2f / (list.size() + 1);
		}

		for(int i = 0; i< list.size(); i++) {
			boolean result = list.get(i).getData();

			if(!result) {
				LogWrapper.d(TAG, "getData: False.");
				// Stops at the first failed download and returns that downloader's own error code,
				// so later items are never fetched.
				errorCode = new String( list.get(i).getErrorCode() );
				break;
			}

			if(progressDialog != null) {
				progressDialog.setProgress(initProgress + (int)(progressPerData * i));
			}
		}
		LogWrapper.d(TAG, "getData:"+errorCode);
		return errorCode;
	}

	/**
	 * ファイル保存
	 * @param list FileDecoderリスト
	 */
	protected void decodeData(ArrayList<FileDecoder> list, ProgressDialog progressDialog) {
		int initProgress = 0;
		float progressPerData = 0;

		if(progressDialog != null) {
			initProgress = progressDialog.getProgress();
			progressPerData = (progressDialog.getMax() - initProgress) / 2f / (list.size() + 1);
		}

		for(int i = 0; i< list.size(); i++) {
			boolean decodeResult = list.get(i).decodeFile();

			if(!decodeResult) {
				// Decoding stops at the first failure, and no result is returned to the caller.
				break;
			}

			if(progressDialog != null) {
				progressDialog.setProgress(initProgress + (int)(progressPerData * i));
			}
		}
	}


	/**
	 * スポット用マーカー画像合成
	 * @param spotData スポットデータ
	 * @param isForceCreate 強制作成フラグ
	 * @return 正常に作成できた場合はtrue、できなかった場合はfalse
	 */
	protected boolean createAirTagImage(SpotData spotData, boolean isForceCreate) {
		String savePath = null;
		//ダウンロード画像の場合は保存先パスを作成する
		if(spotData.image.contains("http://")) {
			FileDownloader photoDown = new FileDownloader( activity, null, spotData.spot_id, "airtag_image.png", 0, BaseFileController.FILE_TYPE_SPOT_IMAGE, BaseFileController.GET_FLOM_SERVER, BaseFileController.SAVE_TO_INTERNAL, false);
			savePath = activity.getFilesDir() + "/" + photoDown.createSavePath();
		}
		boolean result = true;
		// The image is rebuilt when forced, when no composite path is stored yet, or when the
		// stored file no longer exists; otherwise the existing file is kept and true is returned.
		if (isForceCreate) {		// ファイルの状態にかかわらず作成
			result = createAirTagImage(spotData, savePath);
		} else if (spotData.airtag_image.equals("")) {	// 初回作成
			result = createAirTagImage(spotData, savePath);
		} else {				// 存在チェックのみ
			File file = new File(spotData.airtag_image);
			if(file.exists() == false) {
				result = createAirTagImage(spotData, savePath);
			}
		}

		return result;
	}

	/**
	 * スポット用マーカー画像合成
	 * @param spotData スポットデータ
	 * @param saveFilePath 保存先
	 * @return 正常に作成できた場合はtrue、できなかった場合はfalse
	 */
	private boolean createAirTagImage(SpotData spotData, String saveFilePath) {
		boolean result = true;
		//エアタグ画像生成
		Bitmap airTagImage = createAirTag(spotData.image);
		// No composite image counts as success: nothing is written and airtag_image is left
		// unchanged.
		if(airTagImage == null) {
			result = true;
		} else {
			if(spotData.image.contains("http://")) {
				spotData.airtag_image = saveFilePath;
			} else {
				File pictFile = new File(spotData.image);
				String basePath = pictFile.getParent();
				// Local images get their composite written next to the source file.
				spotData.airtag_image = basePath + "/" + "airtag_image.png";
			}

			LogWrapper.d(TAG, spotData.airtag_image);
			result = UtilFile.bitmapToFile(spotData.airtag_image, airTagImage, Bitmap.CompressFormat.PNG);
		}
		return result;
	}

	/**
	 * エアタグの画像作成
	 * @param orgMarkerURL マーカー画像パス
	 * @return エアタグ画像
	 */
	private Bitmap createAirTag(String orgMarkerURL){
		Bitmap mergeBmp;
		// The background is made mutable because Canvas can only draw into a mutable bitmap.
		Bitmap orgMarkerBmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.img_airtag_bk);
		if(orgMarkerBmp.isMutable()) {
			mergeBmp = orgMarkerBmp;
		} else {
			// 描画できるよう変更可能なビットマップに変換する
			mergeBmp = orgMarkerBmp.copy(Bitmap.Config.ARGB_8888,true);
		}

		//合成用画像生成
		Bitmap markerMergeBmp = null;
		// Server images get no composite: null is returned and the caller writes nothing.
		if(orgMarkerURL.contains("http://")) {
			mergeBmp = null;
		}else{
			Canvas canvas = new Canvas(mergeBmp);
			try {
				Context context = activity.getApplicationContext();
				markerMergeBmp = loadThumbnail(context, orgMarkerURL);
				if(markerMergeBmp == null) {
					return null;
				}else{
					drawThumbnail(canvas, markerMergeBmp);

				}

			} catch (Exception e) {
				LogWrapper.e(TAG, e.toString());
			}
		}
		return mergeBmp;
	}


	/**
     * サムネイルの読み込み
     * @param path パス
     * @return 読み込んだ画像
     * @throws Exception
     */
    private Bitmap loadThumbnail(Context context, String path)throws Exception {
    	Bitmap bitmap = UtilFile.getFileBitmap(path, 1, context);

    	// 変更可能なビットマップに変換する
		if(!bitmap.isMutable()) {
			bitmap = bitmap.copy(Bitmap.Config.ARGB_8888,true);
		}

		Matrix matrix = new Matrix();

		float widthSacle = (float)THUMBNAIL_SIZE_X / bitmap.getWidth();
		float heightScale = (float)THUMBNAIL_SIZE_Y / bitmap.getHeight();
		// The smaller ratio keeps the aspect ratio inside 100x100. A 200x400 image gives 0.5 and
		// 0.25, so it is scaled by 0.25 to 50x100.
		float scale = Math.min(widthSacle, heightScale);

		matrix.postScale(scale, scale);

		// Bitmap オブジェクトを作成
		Bitmap thumbnailImage = null;
		thumbnailImage = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return thumbnailImage;
    }


    /**
     * サムネイルの描画
     * @param canvas キャンバス
     * @param thumbnail サムネイル
     */
    private void drawThumbnail(Canvas canvas, Bitmap thumbnail) {
    	// The thumbnail is centered in the 100x100 box and then moved by the 12-pixel offset. For
    	// 50x100 the x offset is (100 - 50) / 2 = 25, so it is drawn at (37, 12).
    	int iamge_offset_x = (THUMBNAIL_SIZE_X - thumbnail.getWidth()) / 2;
		int image_offset_y = (THUMBNAIL_SIZE_Y - thumbnail.getHeight()) / 2;

		canvas.drawBitmap(thumbnail, THUMBNAIL_OFFSET_X + iamge_offset_x, THUMBNAIL_OFFSET_Y + image_offset_y, null);
    }

}
