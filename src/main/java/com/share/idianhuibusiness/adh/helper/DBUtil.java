/*
 * Keeps an SQLite cache of HTTP GET responses, one row per hashed URL and member id, holding the
 * JSON body, an expiry in epoch milliseconds and the server ETag. LoadData drives the flow. It
 * reads the row with GetByKey and serves it while fresh. Otherwise it sends a GET through
 * ApiClient carrying the stored ETag, falls back to the stored body when the ETag matches, and
 * writes the outcome back with UpdateTableName. The query and write methods open a database handle
 * per call and close it on their normal path.
 */
package com.share.idianhuibusiness.adh.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.share.idianhuibusiness.MyApplication_;
import com.share.idianhuibusiness.adh.api.ApiClient;
import com.share.idianhuibusiness.adh.model.APIResult;
import com.share.idianhuibusiness.adh.model.HttpResult;
import com.share.idianhuibusiness.adh.model.TbCache;

import java.util.Date;

public class DBUtil<T> extends SQLiteOpenHelper {
	// 名称
	public static final String TableName = "TbCache";
	
	// 字段
	public static final String ColumnId = "Id";
	public static final String ColumnKey = "MKey";
	public static final String ColumnValue = "MValue";
	/**
	 * Stores the absolute expiry (write time plus the server timeout) in milliseconds. It is read
	 * back with getLong and compared in Java, not in SQL.
	 */
	public static final String ColumnTime = "ExpDate";
    public static final String ColumnMemberId = "MemberId";
	public static final String ColumnETag = "ETag";
	
	// 数据库版本
	public static final int VERSION = 1;
	
	/**
	 * EShopDBHelper uses the same file name and version, so both helpers open one database file.
	 */
	public static final String DEFAULTDBNAME = "CacheData.db";
	
	public DBUtil(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	public DBUtil(Context context) {
		this(context, DEFAULTDBNAME, null, VERSION);
	}
	
	// 创建数据表
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sqlString=getCreateSql();
		db.execSQL(sqlString);
        Log.w("DBUtil", "创建数据库");
	}
	
    /**
     * @return 缓存表的建表语句
     */
    private String getCreateSql() {
        StringBuilder sbSql =new StringBuilder();
        sbSql.append("create table if not exists ")
        .append(TableName)
        .append(" ( ")
        .append(ColumnId).append(" INTEGER primary key autoincrement,")
        .append(ColumnKey).append(" text,")
        .append(ColumnValue).append(" text,")
        .append(ColumnTime).append(" text,")
        .append(ColumnMemberId).append(" text,")
        .append(ColumnETag).append(" text)");

        
        String sqlString=sbSql.toString();
        return sqlString;
    }
	
	
	
	/**
	 * 清空缓存
	 */
	public boolean ClearData(){
		boolean flag = true;
		
		 try {
			 SQLiteDatabase db = this.getReadableDatabase();
			 StringBuilder sbSql=new StringBuilder();
		     sbSql.append("delete from ").append(TableName);
		     String sqlUpdate = sbSql.toString();
		     db.execSQL(sqlUpdate);
			 db.close();
		 } catch (Exception e) { 
	         Log.e("ClearData", e.toString()); 
	         flag = false;
	     } 
		 return flag;
	}
	
	/**
	 * 删除指定会员的缓存
	 */
	public boolean RemoveByMemberId(String memberId){
		boolean flag = true;
		
		 try {
			 SQLiteDatabase db = this.getReadableDatabase();
			 StringBuilder sbSql=new StringBuilder();
		     sbSql.append("delete from ").append(TableName)
		     .append(" where ").append(ColumnMemberId).append("=?");
		     
		     String sqlUpdate = sbSql.toString();
		     // memberId is bound as a parameter. An empty string therefore matches only rows saved
		     // by the LoadData overload that passes an empty member id.
		     db.execSQL(sqlUpdate,new Object[]{memberId});
			 db.close();
		 } catch (Exception e) { 
	         Log.e("ClearData", e.toString()); 
	         flag = false;
	     } 
		 return flag;
	}
	
	/**
	 * 按键和会员查询缓存
	 */
	public TbCache GetByKey(String keyUrl,String memberId) {
		TbCache entity=null;
		 try {
			   SQLiteDatabase db = this.getReadableDatabase();
			     StringBuilder sbSql=new StringBuilder();
			     sbSql.append("select ")
			     .append(ColumnId).append(",")
			     .append(ColumnKey).append(",")
			     .append(ColumnValue).append(",")
			     .append(ColumnTime).append(",")
			     .append(ColumnETag).append(",")
			     .append(ColumnMemberId)
			     .append(" from ").append(TableName)
			     .append(" where ")
			     .append(ColumnKey).append("=? and ")
			     .append(ColumnMemberId).append("=?");
			     String sqlQuery=sbSql.toString();
			     // keyUrl is the MD5 of the request URL as produced in LoadData, not the raw URL.
			     Cursor cursor = db.rawQuery(sqlQuery,new String[]{keyUrl,memberId});   
			     if(cursor.moveToNext()) 
			    {  
			    	 entity=new TbCache(); 
			    	 entity.setId(cursor.getInt(0)); 
			    	 entity.setMKey(cursor.getString(1));
			    	 entity.setMValue(cursor.getString(2));
			    	 // The indexes follow the select list, where ETag comes before MemberId, not
			    	 // the table's column order. Only the first matching row is read.
			    	 entity.setExpDate(cursor.getLong(3));
			    	 entity.setETag(cursor.getString(4));
			    	 entity.setMemberId(cursor.getString(5));
			    } 
			     cursor.close();
			     db.close();
			} catch (Exception e) { 
	         Log.e("GetByKey", e.toString()); 
	         entity = null;
	     } 
		
		 return entity;
	}
	
	// 更新数据库
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			// Drops and rebuilds the table, discarding every cached response. This runs only when
			// VERSION is raised above the version stored in the file.
			String sqlDrop = "Drop table " + TableName;
			db.execSQL(sqlDrop);
			
			String sqlString=getCreateSql();
			db.execSQL(sqlString);
			
            Log.w("DBUtil", "更新数据库");
		} catch (Exception e) { 
	         Log.e("onUpgrade", e.toString());
	     }
	}
	
	public void UpdateTableName(TbCache tbCache,APIResult<T> result,String urlKey,String memberId){
		// A timeout of zero or less skips the write entirely, so such responses are never cached
		// and the next call fetches again.
		if (result.getCacheTimeOut() > 0) {
			  SQLiteDatabase db = this.getReadableDatabase();
			  long currentTime = new Date().getTime();
			  // The timeout is in seconds: with a timeout of 300 at time t, the stored expiry is t
			  // + 300000 ms.
			  currentTime += result.getCacheTimeOut() * 1000L;
			    // tbCache is the row LoadData read before the request. Null means insert;
			    // otherwise the row for this key and member is updated in place and keeps its Id.
			    if (tbCache == null) {
			    	ContentValues values = new ContentValues();  
			    	  values.put(ColumnKey,urlKey);  
		              values.put(ColumnValue,result.getJsonData());
		              values.put(ColumnTime,currentTime);  
		              values.put(ColumnETag,result.getETag());  
		              values.put(ColumnMemberId,memberId);
		              
		              db.insert(TableName, null, values);  
			    }else {
			    	StringBuilder sbSql=new StringBuilder();
				     sbSql.append("update ").append(TableName)
					 .append(" set ").append(ColumnTime).append("=?,")
					 .append(ColumnValue).append("=?,")
					 .append(ColumnETag).append("=?")
					 .append(" where ").append(ColumnKey).append("=? and ").append(ColumnMemberId).append("=?");
				     
				     String sqlUpdate = sbSql.toString();
				     db.execSQL(sqlUpdate,new Object[] { currentTime, result.getJsonData(), result.getETag(), urlKey,memberId });
				}
			    db.close();
		}
	}
	
	

	/**
	 * 加载缓存数据
	 * 
	 * @param url
	 * @return
	 */

	public APIResult<T> LoadData(final MyApplication_ appContext, String url) {
		// Passes an empty member id, so these entries are shared by every caller that also gives
		// none.
		return LoadData(appContext, url, false,"");
	}

	/**
	 * 加载缓存数据
	 * 
	 * @param url
	 * @param memberId
	 * @return
	 */
	public APIResult<T> LoadData(final MyApplication_ appContext, String url,String memberId) {
		return LoadData(appContext, url, false,memberId);
	}

	/**
	 * 加载缓存数据
	 * 
	 * @param url
	 * @param refresh
	 * @param memberId
	 * @return
	 */
	public APIResult<T> LoadData(final MyApplication_ appContext, String url,
			boolean refresh,String memberId) {
		
		String key = CyptoUtils.getMD5String(url);
		TbCache tbCache = GetByKey(key,memberId);
		APIResult<T> result = new APIResult<T>();
		// Goes to the network when forced, when nothing is stored, or when the row has expired and
		// a connection is available. An expired row found while offline is still returned as
		// cache.
		if (refresh || tbCache == null
				|| (tbCache.getExpDate() <= new Date().getTime() && appContext
						.isNetworkConnected())) {
			try {

				String originalETag = "";
				if (tbCache != null) {
					originalETag = tbCache.getETag();
				}

				HttpResult getResult = ApiClient.http_get(appContext, url,
						null, originalETag);

				result.parse(getResult);
				result.setIsCache(false);

				// The ETags are compared ignoring case. A match means the server reports no
				// change, so the stored body replaces what came back and Modified is cleared. The
				// write below still pushes the expiry forward when the timeout allows.
				if (result.getETag().equalsIgnoreCase(originalETag)
						&& tbCache != null) {
					result.setJsonData(tbCache.getMValue());
					result.setModified(false);
				}

				UpdateTableName(tbCache, result, key,memberId);
			} catch (Exception e) {
				// On any failure the stored body is returned flagged as cache. With no row, the
				// empty result is returned as it is.
				if (tbCache != null) {
					result.setJsonData(tbCache.getMValue());
					result.setIsCache(true);
				}
			}
		} else {
			result.setJsonData(tbCache.getMValue());
			result.setIsCache(true);
		}

		return result;
	}

}
