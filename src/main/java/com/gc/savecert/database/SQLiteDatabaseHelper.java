/*
 * Keeps records keyed by orderid in the SQLite table upload_tab, each holding a file's name, size,
 * md5, annex ids and progress counters (uploadedByte, partNumber, uploadPercent). Every public
 * method first calls ensureDatabase, which opens a writable handle whenever db is null; Close
 * nulls it so the next call reopens. Insert creates a row with zeroed progress, the many update
 * overloads each rewrite a different subset of columns for one orderid, and query, queryAll and
 * queryAllValid copy cursor rows back into MovInfo objects.
 */
package com.gc.savecert.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import cn.hutool.core.date.DateTime;

import com.gc.savecert.bean.MovInfo;
import com.gc.savecert.utils.AppManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class SQLiteDatabaseHelper
{
	private final String TAG = "SQLiteDatabaseHelper";
	private int len = 0;
	private final String tbName = "upload_tab";
	Context mContext;
	/**
	 * Shared handle used by all data methods; null means it has to be reopened, which
	 * ensureDatabase does and Close forces.
	 */
	private SQLiteDatabase db = null;
	/**
	 * Opens at once so the first call already has a handle.
	 */
	public SQLiteDatabaseHelper(Context context)
	{
		mContext = context;
		openDatabase();
	}
	/**
	 * Checks only for null, as after Close; a handle that is non-null is used as it stands.
	 */
	private void ensureDatabase() {
		if(db==null) {
			openDatabase();
		}
	}

	private void openDatabase() {
		// The helper's onCreate or onUpgrade runs inside getWritableDatabase; only the returned
		// database is kept, not the helper object.
		db = (new SQLiteOpenHelper(mContext, "MyDataBase.sql", null, 3){

			@Override
			public void onCreate(SQLiteDatabase db)
			{
				Log.d(TAG, "测试：数据库不存在，需要创建");
				// The create statement already has partNumber and versionName, so a fresh install
				// at version 3 never runs onUpgrade; orderid is the primary key, so a second
				// Insert with the same orderid is rejected.
				db.execSQL("create table "+tbName+"(orderid varchar(40) primary key,"
						+ "fileName Text,durTime Text,type Text,fileKey Text,uploadId Text,size long,md5 Text,addTime datetime,uploadPercent int DEFAULT 0,obAnnex Text,obAnnexID Text, uploadedByte long,partNumber int,versionName Text);");
			}
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion,
					int newVersion)
			{
				Log.d(TAG, "测试：数据库存在，但是版本过低，需要更新;old:"+oldVersion+";new:"+newVersion);
				// Example: old 1, new 3 runs case 1 (adds partNumber) and falls into case 2 (adds
				// versionName); old 2 adds only versionName.
				if(oldVersion<newVersion) {
					// each step falls through so that older databases receive every later column
					switch (oldVersion) {
						case 1:
							// DEFAULT 0 gives rows that already exist a partNumber of 0 instead of
							// NULL.
							db.execSQL("ALTER table upload_tab add partNumber int DEFAULT 0");
						case 2:
							db.execSQL("ALTER table upload_tab add column versionName Text");
							break;
						default:
							break;
					}
				}
			}
		}).getWritableDatabase();
	}
	/**
	 * The field is nulled even when close throws, so the next call still reopens through
	 * ensureDatabase.
	 */
	public void Close()
	{
		try
		{
			db.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
		db=null;
	}
	//添加数据
	public void Insert(MovInfo movInfo)
	{
		ensureDatabase();
		Log.e("Test", "执行insert方法"+movInfo.md5);
		ContentValues values = new ContentValues();

		values.put("orderid", movInfo.orderid);
		// A new row always starts at 0 bytes and 0 percent, whatever the MovInfo holds.
		values.put("uploadedByte", 0);

		values.put("fileName", movInfo.fileName);
		values.put("size", movInfo.size);

		values.put("md5", movInfo.md5);
		values.put("durTime", movInfo.durTime);
		values.put("type", movInfo.type);
		// The version comes from the running app at insert time, not from movInfo.
		values.put("versionName", AppManager.getAppVersionName(mContext));
		// TextUtils.isEmpty treats null and "" alike, so these columns hold "" rather than SQL
		// NULL; query would otherwise read NULL back as the text "null" through its ""+ prefix.
		if (TextUtils.isEmpty(movInfo.uploadId))
		{
			values.put("uploadId", "");
		}
		else
		{
			values.put("uploadId", movInfo.uploadId);
		}
		// Without a given addTime the current time is written as yyyy-MM-dd HH:mm:ss; this
		// fixed-width text sorts in time order, which the order by addTime queries depend on.
		if (TextUtils.isEmpty(movInfo.addTime))
		{
			DateTime time = DateTime.now();
			String Date = time.toString("yyyy-MM-dd HH:mm:ss");
			Log.e("Test", "执行insert方法addTime" + Date);
			values.put("addTime", Date);
		}
		else
		{
			Log.e("Test", "执行insert方法addTime" + movInfo.addTime);
			values.put("addTime", movInfo.addTime);
		}
		values.put("uploadPercent", 0);
		if (TextUtils.isEmpty(movInfo.obAnnex))
		{
			values.put("obAnnex", "");
		}
		else
		{
			values.put("obAnnex", movInfo.obAnnex);
		}
		if (TextUtils.isEmpty(movInfo.obAnnexID))
		{
			values.put("obAnnexID", "");
		}
		else
		{
			values.put("obAnnexID",movInfo.obAnnexID);
		}
		try {
			// SQLiteDatabase.insert returns -1 on failure, such as a duplicate orderid, instead of
			// throwing.
			if (db.insert(tbName, null, values) == -1) {
				Log.e("Test", "测试：数据库操作：Insert失败");
			}else {
				Log.e("Test", "测试：数据库操作：Insert成功");
			}
		} catch (Exception e) {
			Log.d(TAG, "catch：数据库操作：Insert失败");
		}finally {
			// Closes the handle after every insert, whether it succeeded or not.
			db.close();
		}
		
	}
	
	/**
	 * Returns the count db.update reports, so 0 when no row has this orderid.
	 */
	public long SetStatus(String orderid,int status)
	{
		ensureDatabase();
		ContentValues values = new ContentValues();
		values.put("uploadstatus", status);
		long ret = db.update(tbName, values, "orderid=?", new String[]{orderid});
		if(ret==-1) {
			Log.e(TAG, "测试：数据库操作：SetStatus失败");
		}
		return ret;
	}	
	
	/**
	 * Exceptions are printed and sent to MobclickAgent.reportError instead of reaching the caller;
	 * an unknown orderid simply deletes 0 rows.
	 */
	public void delete(String orderid)
	{
		try {
			ensureDatabase();
			if (db.delete(tbName, "orderid=?",new String[]{orderid}) == -1)
			{
				Log.e("Test", "测试：数据库操作：delete失败");
			}
			else
			{
				Log.e("Test", "测试：数据库操作：delete成功");
			}
		}catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(mContext,e);
		}
	}
	/**
	 * orderid is unique, so at most one row matches. With no match moveToFirst leaves the cursor
	 * before the first row, the first getString throws, and the method returns null, which callers
	 * must handle.
	 */
	public MovInfo query(String orderID) {
		ensureDatabase();
		MovInfo movInfo_return = new MovInfo();
		String sql = "select * from "+tbName+" where orderid = ? order by addTime limit 1";
		Cursor cursor=db.rawQuery(sql, new String[]{orderID});
		cursor.moveToFirst();
		try {
			// The ""+ prefix turns a NULL column into the text "null" rather than a Java null.
			movInfo_return.orderid = ""+cursor.getString(cursor.getColumnIndex("orderid"));
			movInfo_return.uploadId = ""+cursor.getString(cursor.getColumnIndex("uploadId"));
			movInfo_return.fileName = ""+cursor.getString(cursor.getColumnIndex("fileName"));
			movInfo_return.uploadedByte = cursor.getLong(cursor.getColumnIndex("uploadedByte"));
			movInfo_return.size = cursor.getLong(cursor.getColumnIndex("size"));
			movInfo_return.md5 = ""+cursor.getString(cursor.getColumnIndex("md5"));
			movInfo_return.type = ""+cursor.getString(cursor.getColumnIndex("type"));
			movInfo_return.addTime = ""+cursor.getString(cursor.getColumnIndex("addTime"));
			movInfo_return.durTime = ""+cursor.getString(cursor.getColumnIndex("durTime"));
			movInfo_return.obAnnex = ""+cursor.getString(cursor.getColumnIndex("obAnnex"));
			movInfo_return.obAnnexID = ""+cursor.getString(cursor.getColumnIndex("obAnnexID"));
			movInfo_return.uploadPercent = cursor.getInt(cursor.getColumnIndex("uploadPercent"));
			movInfo_return.partNumber = cursor.getInt(cursor.getColumnIndex("partNumber"));
			movInfo_return.version = ""+cursor.getString(cursor.getColumnIndex("versionName"));
			if (!cursor.isClosed()) {
				cursor.close();     //遍历完要将cursor关闭，防止游标溢出，提高游标安全性
			}
			return movInfo_return;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			return null;
		}
	}
	/**
	 * Returns every row keyed by orderid; the HashMap does not keep the addTime order of the
	 * query, and an empty table gives an empty map.
	 */
	public HashMap<String, MovInfo> queryAll() {
		ensureDatabase();
		HashMap<String, MovInfo> movInfo_rList = new HashMap<String, MovInfo>(); 
		MovInfo movInfo_return = null;
		String sql = "select * from "+tbName+" order by addTime ";
		Cursor cursor=db.rawQuery(sql, null);
		int len = cursor.getCount();
			if(len>0) {
			cursor.moveToFirst();
				// Reads exactly getCount rows, moving the cursor forward once per pass.
				for (int i = 0; i < len; i++) {
					movInfo_return = new MovInfo();
					movInfo_return.orderid = ""+cursor.getString(cursor.getColumnIndex("orderid"));
					movInfo_return.uploadId = ""+cursor.getString(cursor.getColumnIndex("uploadId"));
					movInfo_return.fileName = ""+cursor.getString(cursor.getColumnIndex("fileName"));
					movInfo_return.uploadedByte = cursor.getLong(cursor.getColumnIndex("uploadedByte"));
					movInfo_return.size = cursor.getLong(cursor.getColumnIndex("size"));
					movInfo_return.md5 = ""+cursor.getString(cursor.getColumnIndex("md5"));
					movInfo_return.type = ""+cursor.getString(cursor.getColumnIndex("type"));
					movInfo_return.addTime = ""+cursor.getString(cursor.getColumnIndex("addTime"));
					movInfo_return.durTime = ""+cursor.getString(cursor.getColumnIndex("durTime"));
					movInfo_return.obAnnex = ""+cursor.getString(cursor.getColumnIndex("obAnnex"));
					movInfo_return.obAnnexID = ""+cursor.getString(cursor.getColumnIndex("obAnnexID"));
					movInfo_return.uploadPercent = cursor.getInt(cursor.getColumnIndex("uploadPercent"));
					movInfo_return.partNumber = cursor.getInt(cursor.getColumnIndex("partNumber"));
					movInfo_return.version = ""+cursor.getString(cursor.getColumnIndex("versionName"));
					movInfo_rList.put(movInfo_return.orderid, movInfo_return);
				cursor.moveToNext();
			}
		}
		if (!cursor.isClosed()) {
			cursor.close();     //遍历完要将cursor关闭，防止游标溢出，提高游标安全性
		}
		return movInfo_rList;
	}

	/**
	 * Copies rows into MovInfo objects keyed by orderid, in the same way as queryAll.
	 */
	public HashMap<String, MovInfo> queryAllValid() {
		ensureDatabase();
		HashMap<String, MovInfo> movInfo_rList = new HashMap<String, MovInfo>();
		MovInfo movInfo_return = null;
		String sql = "select * from "+tbName+"" +
				"where  order by addTime ";
		Cursor cursor=db.rawQuery(sql, null);
		int len = cursor.getCount();
		if(len>0) {
			cursor.moveToFirst();
			for (int i = 0; i < len; i++) {
				movInfo_return = new MovInfo();
				movInfo_return.orderid = ""+cursor.getString(cursor.getColumnIndex("orderid"));
				movInfo_return.uploadId = ""+cursor.getString(cursor.getColumnIndex("uploadId"));
				movInfo_return.fileName = ""+cursor.getString(cursor.getColumnIndex("fileName"));
				movInfo_return.uploadedByte = cursor.getLong(cursor.getColumnIndex("uploadedByte"));
				movInfo_return.size = cursor.getLong(cursor.getColumnIndex("size"));
				movInfo_return.md5 = ""+cursor.getString(cursor.getColumnIndex("md5"));
				movInfo_return.type = ""+cursor.getString(cursor.getColumnIndex("type"));
				movInfo_return.addTime = ""+cursor.getString(cursor.getColumnIndex("addTime"));
				movInfo_return.durTime = ""+cursor.getString(cursor.getColumnIndex("durTime"));
				movInfo_return.obAnnex = ""+cursor.getString(cursor.getColumnIndex("obAnnex"));
				movInfo_return.obAnnexID = ""+cursor.getString(cursor.getColumnIndex("obAnnexID"));
				movInfo_return.uploadPercent = cursor.getInt(cursor.getColumnIndex("uploadPercent"));
				movInfo_return.partNumber = cursor.getInt(cursor.getColumnIndex("partNumber"));
				movInfo_return.version = ""+cursor.getString(cursor.getColumnIndex("versionName"));
				movInfo_rList.put(movInfo_return.orderid, movInfo_return);
				cursor.moveToNext();
			}
		}
		if (!cursor.isClosed()) {
			cursor.close();     //遍历完要将cursor关闭，防止游标溢出，提高游标安全性
		}
		return movInfo_rList;
	}
	
	/**
	 * Rewrites uploadedByte, fileName, size, md5 and uploadPercent. uploadId, obAnnex and
	 * obAnnexID are written only when non-empty, so an empty value keeps what is stored. type,
	 * durTime, addTime, partNumber and versionName are left unchanged.
	 */
	public void update(MovInfo movInfo) {
		ensureDatabase();
		ContentValues values = new ContentValues();

		values.put("orderid", movInfo.orderid);

		values.put("uploadedByte", movInfo.uploadedByte);
		Log.e("Test", "更新已经上传的字节到表中"+movInfo.uploadedByte);
		values.put("fileName", movInfo.fileName);

		values.put("size", movInfo.size);
		values.put("md5", movInfo.md5);
		values.put("uploadPercent", movInfo.uploadPercent);
		if (!TextUtils.isEmpty(movInfo.uploadId))
		{
			values.put("uploadId", movInfo.uploadId);
		}
		if (!TextUtils.isEmpty(movInfo.obAnnex))
		{
			values.put("obAnnex", movInfo.obAnnex);
		}
		if (!TextUtils.isEmpty(movInfo.obAnnexID))
		{
			values.put("obAnnexID", movInfo.obAnnexID);
		}
		long update = db.update(tbName, values, "orderid=?", new String[]{movInfo.orderid});

		if(update==-1) {
			Log.e(TAG, "测试：数据库操作：update失败");
		}
	}

	/**
	 * Unlike update, this writes obAnnex and obAnnexID even when they are empty, and it also sets
	 * type. Exceptions are only printed.
	 */
	public void updateObAnnexId(MovInfo movinfo){
		try {
			ensureDatabase();
			ContentValues values = new ContentValues();
			values.put("orderid", movinfo.orderid);
			values.put("obAnnex", movinfo.obAnnex);
			values.put("obAnnexID", movinfo.obAnnexID);
			values.put("fileName", movinfo.fileName);
			values.put("type", movinfo.type);
			values.put("size", movinfo.size);
			values.put("md5", movinfo.md5);
			long reulst = db.update(tbName, values, "orderid=?", new String[]{movinfo.orderid});
			if(reulst==-1) {
				Log.e(TAG, "测试：数据库操作：update失败");
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Besides the annex ids, it sets uploadPercent to 100.
	 */
	public void updateObannex(MovInfo movInfo)
	{
		ensureDatabase();
		ContentValues values = new ContentValues();
		values.put("orderid", movInfo.orderid);
		values.put("obAnnex", movInfo.obAnnex);
		values.put("obAnnexID", movInfo.obAnnexID);
		values.put("uploadPercent", 100);
		long ret = db.update(tbName, values, "orderid=?", new String[]{movInfo.orderid});
		if(ret==-1) {
			Log.e(TAG, "测试：数据库操作：updateObannex失败");
		}
	}
	/**
	 * Stores the uploadId together with its partNumber in one update.
	 */
	public void updateUploadId(String orderid, String uploadId, int partnumber) {
		ensureDatabase();
		ContentValues values = new ContentValues();
		values.put("orderid", orderid);
		values.put("uploadId", uploadId);
		values.put("partNumber", partnumber);
		long ret = db.update(tbName, values, "orderid=?", new String[]{orderid});
		if(ret==-1) {
			Log.e(TAG, "测试：数据库操作：update失败");
		}
	}

	/**
	 * Changes only uploadId; progress columns stay as they are.
	 */
	public void updateUploadid(MovInfo movInfo){
		ensureDatabase();
		ContentValues values = new ContentValues();
		values.put("orderid", movInfo.orderid);
		values.put("uploadId", movInfo.uploadId);
		long ret = db.update(tbName, values, "orderid=?", new String[]{movInfo.orderid});
		if(ret==-1) {
			Log.e(TAG, "测试：数据库操作：update失败");
		}
	}
	/**
	 * Changes only partNumber.
	 */
	public void update(String orderid, int partnumber) {
		ensureDatabase();
		ContentValues values = new ContentValues();

		values.put("orderid", orderid);
		values.put("partNumber", partnumber);
		long ret = db.update(tbName, values, "orderid=?", new String[]{orderid});
		if(ret==-1) {
			Log.e(TAG, "测试：数据库操作：update失败");
		}
	}
	
	
	/**
	 * Saves the byte count and part number together, so the two columns stay in step for the row.
	 */
	public void update(String orderid, long alleybyte, int partnumber) {
		ensureDatabase();
		ContentValues values = new ContentValues();

		values.put("orderid", orderid);
		values.put("uploadedByte", alleybyte);

		values.put("partNumber", partnumber);
		long ret = db.update(tbName, values, "orderid=?", new String[]{orderid});
		if(ret==-1) {
			Log.e(TAG, "测试：数据库操作：update失败");
		}
	}
	
	/**
	 * Writes all progress fields and the uploadId in one statement; uploadPercent arrives as a
	 * long and is stored into the int column as given.
	 */
	public void update(String orderid, long uploadedByte, long uploadPercent, int partnumber,
			String uploadId) {
		ensureDatabase();
		ContentValues values = new ContentValues();

		values.put("orderid", orderid);
		values.put("uploadedByte", uploadedByte);

		values.put("partNumber", partnumber);
		values.put("uploadId", uploadId);
		values.put("uploadPercent", uploadPercent);
		long ret = db.update(tbName, values, "orderid=?", new String[]{orderid});
		if(ret==-1) {
			Log.e(TAG, "测试：数据库操作：update失败");
		}
	}

}
