/*
 * Stores, reads, patches and deletes AR content records kept in a content table, three detail
 * tables keyed by content_id (picture-one, billboard movie and billboard movie manage rows) and a
 * separate content cache table. Each public method takes a handle from the DatabaseFactory
 * singleton under a table name, does its work, and passes the same name to closeDatabase in a
 * finally block, so every open is paired with one close. Writes run in a transaction and upsert by
 * selecting on the key, then inserting when nothing matches or updating otherwise. Reads fetch
 * content rows first and then fill each row's type-specific detail fields by switching on
 * content_type.
 */
package jp.co.jaltavik.bizar.walkar.datasource.access;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.dao.arcontents.ArBillboardMovieDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.arcontents.ArBillboardMovieManageDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.arcontents.ArContentCacheDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.arcontents.ArContentDao;
import jp.co.jaltavik.bizar.walkar.datasource.dao.arcontents.ArPictureOneDao;
import jp.co.jaltavik.bizar.walkar.datasource.db.DatabaseFactory;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.arcontents.ArContentsData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.arcontents.BillboardMovie;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.arcontents.BillboardMovieManage;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.arcontents.Pic1;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.Util;

/**
 * Holds one DAO per table, and each DAO call receives the SQLiteDatabase handle that the calling
 * method opened. The delete statement array lists the manage, movie, picture-one and content
 * tables in that order, and delete() runs them in that order. The cache table is kept out of that
 * array so it can be cleared in its own transaction.
 */
public class ArContentDataHelper extends DataHelper {
    /** for LogCat. */
    private static final String LOG_TAG = "ArContentDataHelper";

    /** content table delete statement. */
    private static final String CONTENT_DELETE = "DELETE"
        + " FROM " + ArContentDao.TABLE_NAME
        + " WHERE content_id = ?";

    /** Picture1 table delete statement. */
    private static final String PIC1_DELETE = "DELETE"
        + " FROM " + ArPictureOneDao.TABLE_NAME
        + " WHERE content_id = ?";

    /** billboard_movie table delete statement. */
    private static final String BILLBOARD_MOVIE_DELETE = "DELETE"
        + " FROM " + ArBillboardMovieDao.TABLE_NAME
        + " WHERE content_id = ?";

    /** billboard_movie_pic table delete statement. */
    private static final String BILLBOARD_MOVIE_PIC_DELETE = "DELETE"
        + " FROM " + ArBillboardMovieManageDao.TABLE_NAME
        + " WHERE content_id = ?";

    /** delete target table list. */
    private static final String[] DELETE_TABLE_LIST = {
            BILLBOARD_MOVIE_PIC_DELETE,
            BILLBOARD_MOVIE_DELETE,
            PIC1_DELETE,
            CONTENT_DELETE
    };

    /** content cache table delete statement. */
    private static final String CONTENT_CACHE_DELETE = "DELETE"
        + " FROM " + ArContentCacheDao.TABLE_NAME
        + " WHERE content_id = ?";

    /** update date table list. */
    private static final String[] UPDATE_DATE_TABLE_LIST = {
        ArContentDao.TABLE_NAME
    };

    /** ArContent table. */
    private ArContentDao arContentDao;

    /** ArPictureOne table. */
    private ArPictureOneDao arPictureOneDao;

    /** ArBillboardMovie table. */
    private ArBillboardMovieDao arBillboardMovieDao;

    /** ArBillboardMovieManage table. */
    private ArBillboardMovieManageDao arBillboardMovieManageDao;

    /** Cache Content table. */
    private ArContentCacheDao arContentCacheDao;

    /** default constructor. */
    public ArContentDataHelper() {
        // Every DAO is created here and never reassigned, so all methods of one helper instance
        // share these five objects.
        arContentDao = new ArContentDao();
        arPictureOneDao = new ArPictureOneDao();
        arBillboardMovieDao = new ArBillboardMovieDao();
        arBillboardMovieManageDao = new ArBillboardMovieManageDao();
        arContentCacheDao = new ArContentCacheDao();
    }

    /**
     * コンテンツ情報をライブラリに設定する.<br>
     * @param list INSERT・UPDATEを行いたいコンテンツのリスト
     * @param orgId 組織ID
     * @return 保存できた場合true
     */
    public boolean setData(List<ArContentsData> list, String orgId) {
        // Stays false unless the loop finishes and the transaction is marked successful, so any
        // thrown exception, including an unknown content type, yields false.
        boolean saved = false;
        // 取得したコンテンツ単位でINSERT又はUPDATEを行う
        DatabaseFactory dbFactory = DatabaseFactory.getInstance();
        // One handle, opened under the content table's name, also serves the detail tables, so
        // every write of the batch shares a single transaction.
        SQLiteDatabase db = dbFactory.getOpenedWritableDatabase(ArContentDao.TABLE_NAME);
        // All items commit together or none do, because endTransaction in the finally block rolls
        // back whenever setTransactionSuccessful was not reached.
        db.beginTransaction();
        try {
            // A null list throws NullPointerException here, which the catch below turns into a
            // false result. An empty list commits nothing and returns true.
            for (ArContentsData contents : list) {
                // コンテンツ種別ごとの処理
                switch (contents.content_type) {
                // ピクチャーワン
                case ArContentDao.TYPE_PIC1:
                    // Detail rows are written before the content row, so a failure in the detail
                    // upsert also leaves this item's content row unwritten.
                    setPicture1(db, orgId, contents.pic1);
                    break;
                // ビルボードムービ
                case ArContentDao.TYPE_BILLBOARD_MOVIE:
                    // setBillboardMovie iterates the manage list, so a null list throws here and
                    // fails the whole batch.
                    setBillboardMovie(db, orgId,
                                      contents.billboardMovie,
                                      contents.billboard_movie_manage);
                    break;
                default:
                    String errMsg = "Unknown content type."
                                    + " type=[" + contents.content_type + "]";
                    // This exception is caught below and logged, and false is returned. Because
                    // setTransactionSuccessful is skipped, earlier items in the same batch are
                    // rolled back too.
                    throw new Exception(errMsg);
                }

                // コンテンツ情報
                List<ArContentsData> existList = this.arContentDao.select(db,
                                              new String[] {"content_id"},
                                              new String[] {contents.contents_id});

                // Upsert on content_id: no matching row means insert, otherwise the stored row is
                // overwritten. For example, with ids A then A in one batch, the first item inserts
                // and the second sees that uncommitted row inside the same transaction and updates
                // it.
                if (existList.size() == 0) {
                    this.arContentDao.insert(db, contents);
                } else {
                    this.arContentDao.update(db, contents);
                }
            }
            // Reached only after every item was written, and it must come before endTransaction
            // for the changes to commit.
            db.setTransactionSuccessful();
            saved = true;
        } catch (Exception e) {
            // Exceptions are logged as warnings rather than rethrown, so callers learn of a
            // failure only through the false return.
            LogWrapper.w(LOG_TAG, e);
        } finally {
            db.endTransaction();
            // Closes under the same name used to open, pairing with the get call above even when
            // an exception occurred.
            dbFactory.closeDatabase(ArContentDao.TABLE_NAME);
        }
        return saved;
    }

    /**
     * コンテンツ情報をライブラリから取得する.<br>
     * @param orgId 組織ID
     * @return 検索したデータ一覧
     */
    public List<ArContentsData> getData(String orgId) {
        // Remains null only if the select itself throws. If item k has an unknown type, items
        // before k are fully loaded, item k has only present_set_list set, and later items have
        // neither, and this partly filled list is still returned.
        List<ArContentsData> list = null;
        // 取得対象となるコンテンツの情報を取り出す
        DatabaseFactory dbFactory = DatabaseFactory.getInstance();
        // This read runs without a transaction, but the handle is still closed in the finally
        // block.
        SQLiteDatabase db = dbFactory.getOpenedReadableDatabase(ArContentDao.TABLE_NAME);
        try {
            // コンテンツ情報を取得
            list = this.arContentDao.select(db, null, null);
            // For each row, present_set_list is filled first and the type-specific detail fields
            // second, both through the same open handle.
            for (ArContentsData content : list) {
                // プレゼントセット情報を設定
                content.present_set_list = getPresentSetForContent(db, orgId, content.contents_id);

                // コンテンツ種別ごとの処理
                switch (content.content_type) {
                // ピクチャーワン
                case ArContentDao.TYPE_PIC1:
                    // Fills content.pic1 from the picture-one table. If no row exists, the field
                    // is left untouched.
                    laodPicture1(db, orgId, content.contents_id, content);
                    break;
                // ビルボードムービ
                case ArContentDao.TYPE_BILLBOARD_MOVIE:
                    // Fills billboardMovie and, only when a movie row exists,
                    // billboard_movie_manage.
                    loadBillboardMovie(db, orgId, content.contents_id, content);
                    break;
                default:
                    String errMsg = "Unknown content type."
                                    + " type=[" + content.content_type + "]";
                    // Stops loading at this row. The catch below logs the error, and the partly
                    // loaded list is still returned.
                    throw new Exception(errMsg);
                }
            }
        } catch (Exception e) {
            // As in setData, the exception is logged and does not reach the caller.
            LogWrapper.w(LOG_TAG, e);
        } finally {
            dbFactory.closeDatabase(ArContentDao.TABLE_NAME);
        }
        // Callers must handle both null (the select failed) and a list whose items may lack detail
        // fields after an error.
        return list;
    }

    /**
     * コンテンツ情報をライブラリから取得する.<br>
     * @param content_id コンテンツID.
     * @param orgId 組織ID
     * @return 検索したデータ一覧
     */
    public List<ArContentsData> getData(String orgId, String content_id) {
        // Same contract as getData(orgId), restricted to rows whose content_id equals the
        // argument.
        List<ArContentsData> list = null;
        // 取得対象となるコンテンツの情報を取り出す
        DatabaseFactory dbFactory = DatabaseFactory.getInstance();
        SQLiteDatabase db = dbFactory.getOpenedReadableDatabase(ArContentDao.TABLE_NAME);
        try {
            // コンテンツ情報を取得
            list = this.arContentDao.select(db,
                    new String[] {"content_id"},
                    new String[] {content_id});
            for (ArContentsData content : list) {
                // プレゼントセット情報を設定
                content.present_set_list =
                        getPresentSetForContent(db, orgId, content.contents_id);

                // コンテンツ種別ごとの処理
                switch (content.content_type) {
                // ピクチャーワン
                case ArContentDao.TYPE_PIC1:
                    // Passes the argument content_id rather than the row's field. Both hold the
                    // same value because the select matched on it.
                    laodPicture1(db, orgId, content_id, content);
                    break;
                // ビルボードムービ
                case ArContentDao.TYPE_BILLBOARD_MOVIE:
                    loadBillboardMovie(db, orgId, content_id, content);
                    break;
                default:
                    String errMsg = "Unknown content type."
                                    + " type=[" + content.content_type + "]";
                    throw new Exception(errMsg);
                }
            }
        } catch (Exception e) {
            LogWrapper.w(LOG_TAG, e);
        } finally {
            dbFactory.closeDatabase(ArContentDao.TABLE_NAME);
        }
        return list;
    }

    /**
     * コンテンツテーブルにピクチャーワンデータを追加する.<br>
     * @param db データベースオブジェクト
     * @param orgId 組織ID
     * @param pic1 ピクチャーワンデータ
     */
    private void setPicture1(SQLiteDatabase db, String orgId, Pic1 pic1) {
        // コンテンツ情報
        List<Pic1> list = this.arPictureOneDao.select(db,
                                  new String[] {"content_id"},
                                  new String[] {pic1.contents_id});
        // The upsert is keyed on content_id alone, so this path keeps at most one picture-one row
        // per content.
        if (list.size() == 0) {
            this.arPictureOneDao.insert(db, pic1);
        } else {
            this.arPictureOneDao.update(db, pic1);
        }
    }

    /**
     * コンテンツテーブルにビルボードムービデータを追加する.<br>
     * @param db データベースオブジェクト
     * @param orgId 組織ID
     * @param billboardMovie ビルボードムービデータ
     * @param billboardMovieManage ビルボードムービ画像（複数）データ
     */
    private void setBillboardMovie(SQLiteDatabase db,
                                   String orgId,
                                   BillboardMovie billboardMovie,
                                   ArrayList<BillboardMovieManage> billboardMovieManage) {
        // ビルボードムービ画像（複数）情報
        for (BillboardMovieManage mng : billboardMovieManage) {
            // Manage rows are upserted one at a time before the movie row is written. Two entries
            // with the same key in one list end as a single row holding the later entry's values.
            setBillboardMoviePicture(db, orgId, mng);
        }

        // ビルボードムービ画像情報
        List<BillboardMovie> list = this.arBillboardMovieDao.select(db,
                                        new String[] {"content_id"},
                                        new String[] {billboardMovie.contents_id});
        // The same content_id upsert as the picture-one path, applied to the movie table.
        if (list.size() == 0) {
            this.arBillboardMovieDao.insert(db, billboardMovie);
        } else {
            this.arBillboardMovieDao.update(db, billboardMovie);
        }
    }

    /**
     * ビルボードムービ画像（複数）データを追加する.<br>
     * @param db データベースオブジェクト
     * @param orgId 組織ID
     * @param billboardMovieManage ビルボードムービ画像（複数）データ
     */
    private void setBillboardMoviePicture(SQLiteDatabase db,
                                          String orgId,
                                          BillboardMovieManage billboardMovieManage) {
        // ビルボードムービ画像（複数）情報
        List<BillboardMovieManage> list =
                this.arBillboardMovieManageDao.select(db,
                        new String[] {"content_id",
                                      "model_id"},
                        new String[] {billboardMovieManage.contents_id,
                                      Integer.toString(billboardMovieManage.order_no)});
        // The key is content_id plus model_id, with model_id matched against order_no as a decimal
        // string, so order_no 3 matches model_id "3". Entries sharing an order_no collapse into
        // one row, with the later entry overwriting the earlier one.
        if (list.size() == 0) {
            this.arBillboardMovieManageDao.insert(db, billboardMovieManage);
        } else {
            this.arBillboardMovieManageDao.update(db, billboardMovieManage);
        }
    }

    /**
     * コンテンツの情報を設定する.<br>
     * @param db データベースオブジェクト
     * @param orgId 組織ID
     * @param content_id コンテンツID
     * @param content 情報を設定するコンテンツ
     */
    private void laodPicture1(SQLiteDatabase db,
                            String orgId,
                            String content_id,
                            ArContentsData content) {
        // Only the first matching row is used, and any further rows with the same content_id are
        // ignored.
        List<Pic1> pic1List = this.arPictureOneDao.select(db,
                                new String[] {"content_id"},
                                new String[] {content_id});
        // コンテンツ画像情報
        if (pic1List.size() > 0) {
            content.pic1 = pic1List.get(0);
        }
    }

    /**
     * コンテンツの情報を設定する.<br>
     * @param db データベースオブジェクト
     * @param orgId 組織ID
     * @param content_id コンテンツID
     * @param content 情報を設定するコンテンツ
     */
    private void loadBillboardMovie(SQLiteDatabase db,
                                    String orgId,
                                    String content_id,
                                    ArContentsData content) {
        // ビルボードムービ画像情報
        List<BillboardMovie> billboardMovieList =
                this.arBillboardMovieDao.select(db,
                        new String[] {"content_id"},
                        new String[] {content_id});
        if (billboardMovieList.size() > 0) {
            content.billboardMovie = billboardMovieList.get(0);
            // The cast expects the DAO to return an ArrayList, and any other List type raises
            // ClassCastException, which the caller's catch logs. Manage rows are not loaded when
            // the movie row is missing, so the field keeps its previous value.
            content.billboard_movie_manage =
                    (ArrayList<BillboardMovieManage>)
                    this.arBillboardMovieManageDao.select(db,
                            new String[] {"content_id"},
                            new String[] {content_id});
        }
    }

    /**
     * タイトル画像のファイルパスを更新する.<br>
     * @param orgId 組織ID
     * @param contentId コンテンツID
     * @param imagePath タイトル画像ファイルパス
     */
    public void updateTitleImagePath(String orgId, String contentId, String imagePath) {
        // DBを更新する
        DatabaseFactory dbFactory = DatabaseFactory.getInstance();
        // Patches a single column of the content table. Unlike setData there is no catch, so an
        // exception reaches the caller after the finally block rolls back and closes.
        SQLiteDatabase  db = dbFactory.getOpenedWritableDatabase(ArContentDao.TABLE_NAME);
        db.beginTransaction();
        try {
            // titile_imageのパスを更新
            ContentValues val = new ContentValues();
            val.put("title_image", imagePath);
            // The where columns and values are paired by position, so the condition here is
            // content_id = contentId.
            this.arContentDao.update(db, val,
                    new String[] {"content_id"},
                    new String[] {contentId});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            dbFactory.closeDatabase(ArContentDao.TABLE_NAME);
        }
    }

    /**
     * マーカーパターンのファイルパスを更新する.<br>
     * @param orgId 組織ID
     * @param contentId コンテンツID
     * @param markerPatternPath マーカーパターンファイルパス
     */
    public void updateMarkerPatternPath(String orgId, String contentId, String markerPatternPath) {
        // DBを更新する
        DatabaseFactory dbFactory = DatabaseFactory.getInstance();
        // Follows the same pattern as updateTitleImagePath, writing patt_file_url only, so the
        // content table's update_date is not changed.
        SQLiteDatabase  db = dbFactory.getOpenedWritableDatabase(ArContentDao.TABLE_NAME);
        db.beginTransaction();
        try {
            // patt_file_urlを更新
            ContentValues val = new ContentValues();
            val.put("patt_file_url", markerPatternPath);
            this.arContentDao.update(db, val,
                    new String[] {"content_id"},
                    new String[] {contentId});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            dbFactory.closeDatabase(ArContentDao.TABLE_NAME);
        }
    }

    /**
     * マーカー画像のファイルパスを更新する.<br>
     * @param orgId 組織ID
     * @param contentId コンテンツID
     * @param markerImagePath マーカー画像ファイルパス
     */
    public void updateMarkerImagePath(String orgId, String contentId, String markerImagePath) {
        // DBを更新する
        DatabaseFactory dbFactory = DatabaseFactory.getInstance();
        // Follows the same pattern for patt_image_url, and exceptions propagate after the
        // rollback.
        SQLiteDatabase  db = dbFactory.getOpenedWritableDatabase(ArContentDao.TABLE_NAME);
        db.beginTransaction();
        try {
            // patt_image_urlを更新
            ContentValues val = new ContentValues();
            val.put("patt_image_url", markerImagePath);
            this.arContentDao.update(db, val,
                    new String[] {"content_id"},
                    new String[] {contentId});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            dbFactory.closeDatabase(ArContentDao.TABLE_NAME);
        }
    }

    /**
     * ピクチャワン画像のファイルパスを更新する.<br>
     * @param orgId 組織ID
     * @param contentId コンテンツID
     * @param pictureOneImagePath 設定する画像ファイルパス
     */
    public void updatePictureOneImagePath(String orgId, String contentId, String pictureOneImagePath) {
        // ピクチャーワン
        // 更新時刻を取得する
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // The stamp comes from the device clock in the default time zone, formatted as four-digit
        // year, month and day separated by slashes, then 24-hour time. The cache path below uses
        // hyphens instead.
        Calendar now = Calendar.getInstance();
        String son_date = format.format(now.getTime());

        // DBを更新する
        DatabaseFactory dbFactory = DatabaseFactory.getInstance();
        // Opened under the picture-one table's name and closed under that same name in the finally
        // block, even when the update throws.
        SQLiteDatabase  db = dbFactory.getOpenedWritableDatabase(ArPictureOneDao.TABLE_NAME);
        db.beginTransaction();
        try {
            // 画像ファイルパスを更新
            ContentValues val = new ContentValues();
            val.put("pic_file_url", pictureOneImagePath);
            // update_date is refreshed together with the path, so the row's stamp follows this
            // file change.
            val.put("update_date", son_date);

            this.arPictureOneDao.update(db, val,
                    new String[] {"content_id"},
                    new String[] {contentId});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            dbFactory.closeDatabase(ArPictureOneDao.TABLE_NAME);
        }
    }

    /**
     * ビルボードムービサウンドファイルのファイルパスを更新する.<br>
     * @param orgId 組織ID
     * @param contentId コンテンツID
     * @param soundPath 設定するサウンドファイルパス
     */
    public void updateBillboardMovieSoundPath(String orgId, String contentId, String soundPath) {
        // ビルボードムービ
        // 更新時刻を取得する
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // Uses the same slash-separated stamp as the picture-one update, taken once before the
        // transaction starts.
        Calendar now = Calendar.getInstance();
        String son_date = format.format(now.getTime());

        // DBを更新する
        DatabaseFactory dbFactory = DatabaseFactory.getInstance();
        SQLiteDatabase  db = dbFactory.getOpenedWritableDatabase(ArBillboardMovieDao.TABLE_NAME);
        db.beginTransaction();
        try {
            // サウンドファイルパスを更新
            ContentValues val = new ContentValues();
            val.put("sound_file", soundPath);
            val.put("update_date", son_date);

            // Writes sound_file and update_date on this content's movie row only, so the manage
            // rows keep their own stamps.
            this.arBillboardMovieDao.update(db, val,
                    new String[] {"content_id"},
                    new String[] {contentId});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            dbFactory.closeDatabase(ArBillboardMovieDao.TABLE_NAME);
        }
    }

    /**
     * ビルボードムービファイルのファイルパスを更新する.<br>
     * @param orgId 組織ID
     * @param contentId コンテンツID
     * @param modelId 表示順番
     * @param imagePath 設定する画像ファイルパス
     */
    public void updateBillboardMovieManageImagePath(String orgId,
                                                    String contentId,
                                                    int modelId,
                                                    String imagePath) {
        // ビルボードムービ画像（複数）
        // 更新時刻を取得する
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // Uses the same stamp format as the other detail-table updates.
        Calendar now = Calendar.getInstance();
        String son_date = format.format(now.getTime());

        // DBを更新する
        DatabaseFactory dbFactory = DatabaseFactory.getInstance();
        SQLiteDatabase  db = dbFactory.getOpenedWritableDatabase(ArBillboardMovieManageDao.TABLE_NAME);
        db.beginTransaction();
        try {
            // ビルボードムービ画像（複数）パスを更新
            ContentValues val = new ContentValues();
            val.put("file_url", imagePath);
            val.put("update_date", son_date);

            // The where values are an Object array, so modelId is passed as an Integer.
            // setBillboardMoviePicture instead compares order_no as a string. Only the row for
            // this content_id and modelId pair is targeted.
            this.arBillboardMovieManageDao.update(db, val,
                    new String[] {"content_id",
                                  "model_id"},
                    new Object[] {contentId, Integer.valueOf(modelId)});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            dbFactory.closeDatabase(ArBillboardMovieManageDao.TABLE_NAME);
        }
    }

    /**
     * DBに指定したコンテンツのキャッシュを追加する.<br>
     * すでに該当のContentIDがキャッシュ中の場合は追加しません
     * @param orgId 組織ID
     * @param caches キャッシュを追加するコンテンツのリスト
     */
    public void addContentCacheId(String orgId, List<ArContentsData> caches) {
        // 更新時刻を取得する
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Uses the hyphen-separated pattern and is computed once, so every entry added in this
        // call gets the same value.
        Calendar now = Calendar.getInstance();
        String son_date = format.format(now.getTime());

        // DBに追記する
        DatabaseFactory dbFactory = DatabaseFactory.getInstance();
        SQLiteDatabase  db = dbFactory.getOpenedWritableDatabase(ArContentCacheDao.TABLE_NAME);
        db.beginTransaction();
        try {
            for (int i = 0; i < caches.size(); i++) {

                //update_date
                ArContentsData cache = caches.get(i);
                // Assigns into the caller's objects, so the caller's list carries the new
                // update_date afterwards, even for entries later skipped as duplicates.
                cache.update_date = son_date;

                // すでに同じコンテンツIDが存在するか検索
                int n = arContentCacheDao.count(db,
                                                new String[] {"content_id"},
                                                new String[] {cache.contents_id});

                // なければ追加する(あればなにもしない)
                if (n == 0) {
                    // Inserts only when no cache row has this content_id. If one call holds two
                    // entries with the same id, the first inserts and the second counts that
                    // uncommitted row in the same transaction and is skipped.
                    this.arContentCacheDao.insert(db, cache);
                } else {
                    // Existing cache rows are left as they are, so their stored update_date is not
                    // refreshed.
                    LogWrapper.d(LOG_TAG, "cache already exists. orgId=[" + orgId + "],"
                            + " content_id=[" + cache.contents_id + "]");
                }
            }
            // There is no catch block, so any exception escapes to the caller and endTransaction
            // rolls back every insert of this call.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            dbFactory.closeDatabase(ArContentCacheDao.TABLE_NAME);
        }
    }

    /**
     * DBからコンテンツキャッシュリストを取得する.<br>
     * @param orgId 組織ID
     * @return コンテンツキャッシュのリスト
     */
    public List<ArContentsData> getCacheList(String orgId) {
        // DBからキャッシュリストを取得する
        DatabaseFactory dbFactory = DatabaseFactory.getInstance();
        SQLiteDatabase  db = dbFactory.getOpenedReadableDatabase(ArContentCacheDao.TABLE_NAME);
        // Assigned inside the try, so if select throws the exception propagates and the handle is
        // still closed.
        List<ArContentsData> caches;
        try {
            caches = this.arContentCacheDao.select(db, null, null);
        } finally {
            // This read runs without a transaction, and the list is returned after the handle is
            // closed.
            dbFactory.closeDatabase(ArContentCacheDao.TABLE_NAME);
        }

        // 取得したキャッシュリストを返す
        return caches;
    }

    /**
     * 通常マーカー(patt_type=0)のコンテンツデータを削除する.<br>
     * @param orgId 組織ID
     * @return true=成功/false=失敗
     */
    public boolean deleteNormalMarker(String orgId) {
        // 取得対象となるコンテンツの情報イメージを削除
        DatabaseFactory dbFactory = DatabaseFactory.getInstance();
        // The select and all deletes share one transaction on the handle opened under the content
        // table's name.
        SQLiteDatabase db = dbFactory.getOpenedWritableDatabase(ArContentDao.TABLE_NAME);
        db.beginTransaction();
        try {
            // コンテンツ情報を取得
            List<ArContentsData> list = this.arContentDao.select(db,
                    new String[]{"patt_type"},
                    new String[]{Integer.toString(0)});

            // For each row with patt_type 0, the content, picture-one, movie and manage rows
            // sharing its content_id are removed. Rows with other patt_type values and the cache
            // table are left alone.
            for (ArContentsData content : list) {
                // コンテンツ情報全般を削除
                this.arContentDao.delete(db,
                        new String[] {"content_id"},
                        new String[] {content.contents_id});

                // ピクチャーワン画像情報を削除
                this.arPictureOneDao.delete(db,
                        new String[] {"content_id"},
                        new String[] {content.contents_id});

                // ビルボードムービ画像情報を削除
                this.arBillboardMovieDao.delete(db,
                        new String[] {"content_id"},
                        new String[] {content.contents_id});

                // ビルボードムービ画像（複数）情報を削除
                this.arBillboardMovieManageDao.delete(db,
                        new String[] {"content_id"},
                        new String[] {content.contents_id});
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            // Returning from the catch still runs the finally block, which ends the transaction
            // without success, so every delete of this call is rolled back. Only SQLException is
            // caught, and other exceptions propagate after the same rollback.
            return false;
        } finally {
            db.endTransaction();
            dbFactory.closeDatabase(ArContentDao.TABLE_NAME);
        }
        return true;
    }

    /**
     * コンテンツ情報を削除する.<br>
     * @param orgId 組織ID
     * @param contentId コンテンツID
     * @return true=成功/false=失敗
     */
    public boolean delete(String orgId, String contentId) {
        // コンテンツ情報を削除
        DatabaseFactory dbFactory = DatabaseFactory.getInstance();
        // Two separate transactions follow, one for the four content tables and one for the cache
        // table.
        SQLiteDatabase  db = dbFactory.getOpenedWritableDatabase(ArContentDao.TABLE_NAME);
        db.beginTransaction();
        try {

            // delete targetに指定されたテーブルのデータを削除
            for (String sql : DELETE_TABLE_LIST) {
                // Each statement is compiled, bound, executed and closed in the order of
                // DELETE_TABLE_LIST: manage, movie, picture-one, then content.
                SQLiteStatement deleteStmt = db.compileStatement(sql);
                int index = 0;
                // The pre-increment makes the bind index 1, because SQLite parameters are numbered
                // from 1, and each statement has exactly one placeholder.
                deleteStmt.bindString(++index, contentId);
                deleteStmt.execute();
                deleteStmt.close();
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            // As in deleteNormalMarker, this return rolls back the content deletes, and the cache
            // step is never reached.
            return false;
        } finally {
            db.endTransaction();
            dbFactory.closeDatabase(ArContentDao.TABLE_NAME);
        }

        // コンテンツ情報のキャッシュを削除
        db = dbFactory.getOpenedWritableDatabase(ArContentCacheDao.TABLE_NAME);
        // The content deletes are already committed at this point, so a failure in this second
        // transaction returns false with the content rows gone and only the cache row left.
        db.beginTransaction();
        try {
            // キャッシュ情報を削除
            SQLiteStatement deleteStmt = db.compileStatement(CONTENT_CACHE_DELETE);
            int index = 0;
            deleteStmt.bindString(++index, contentId);
            deleteStmt.execute();
            deleteStmt.close();
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            return false;
        } finally {
            db.endTransaction();
            dbFactory.closeDatabase(ArContentCacheDao.TABLE_NAME);
        }
        // True means both transactions committed. A content_id with no rows still succeeds,
        // because a DELETE that matches nothing is not an error.
        return true;
    }

    /**
     * 更新日付を比較する.<br>
     * @param xmlUpdate XMLドキュメントからの最終更新日時
     * @param orgId 組織ID
     * @param contentId コンテンツID
     * @return true=ライブラリデータが最新/false=ライブラリデータが最新ではない
     * 例外が発生した場合は最新扱いにする
     */
    public boolean isBefore(String xmlUpdate, String orgId, String contentId) {
        // True means the stored data counts as newest. The inherited isBefore overload is
        // consulted for each listed table, using the content_id filter.
        try {
            // XMLドキュメントよりライブラリのデータが新しいか比較
            Date xmlDate = Util.strToDate(xmlUpdate);
            // Returns true at the first table whose check passes. Since only the content table is
            // listed, the result is that single check.
            for (String table : UPDATE_DATE_TABLE_LIST) {
                if (isBefore(xmlDate, table, "content_id = ?", new String[] {contentId})) {
                    return true;
                }
            }
        } catch (ParseException e) {
            LogWrapper.w(LOG_TAG, e);
            // An unparsable XML date also yields true, so a bad date counts as the local data
            // being newest, as documented.
            return true;
        }
        // Reached only when every listed table's check returned false.
        return false;
    }
}
