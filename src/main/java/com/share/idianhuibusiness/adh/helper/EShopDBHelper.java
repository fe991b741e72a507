/*
 * Manages one SQLite file holding two tables: a cache of HTTP GET responses keyed by hashed URL
 * and member id, and a count of how often each order was printed per company. LoadData reads a
 * cached row with GetByKey and serves it while fresh. Otherwise it sends a GET carrying the stored
 * ETag, keeps the stored body when the ETag matches, and saves the outcome through
 * UpdateTableName. The print-count methods read, increment and delete rows by order and company
 * id. Each query or write opens its own handle and closes it on the normal path.
 */
package com.share.idianhuibusiness.adh.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.share.idianhuibusiness.MyApplication;
import com.share.idianhuibusiness.adh.api.ApiClient;
import com.share.idianhuibusiness.adh.model.APIResult;
import com.share.idianhuibusiness.adh.model.HttpResult;
import com.share.idianhuibusiness.adh.model.OrderPrintCache;
import com.share.idianhuibusiness.adh.model.TbCache;

import java.util.ArrayList;
import java.util.Date;

/**
 * T is the payload type of APIResult. The helper itself stores and returns only the JSON text from
 * getJsonData.
 */
public class EShopDBHelper<T> extends SQLiteOpenHelper {
	// 名称
	public static final String TableName = "TbCache";

	// 字段
	public static final String ColumnId = "Id";
	public static final String ColumnKey = "MKey";
	public static final String ColumnValue = "MValue";
	/**
	 * Holds the expiry as write time plus the server timeout, in epoch milliseconds. It is read
	 * back with getLong and compared in Java.
	 */
	public static final String ColumnTime = "ExpDate";
	public static final String ColumnMemberId = "MemberId";
	public static final String ColumnETag = "ETag";

	// 名称
	public static final String PrintTableName = "PrintCountCaChe";

	// 字段
	public static final String PrintColumnId = "Id";
	public static final String PrintColumnKey = "OrderId";
	public static final String PrintColumnValue = "PrintCount";
	public static final String PrintColumnCompanyId = "CompanyId";

	// 数据库版本
	public static final int VERSION = 1;

	/**
	 * DBUtil uses the same file name and version, so both helpers open one database file.
	 */
	public static final String DEFAULTDBNAME = "CacheData.db";

	public EShopDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	public EShopDBHelper(Context context) {
		this(context, DEFAULTDBNAME, null, VERSION);
	}

	// 创建数据表
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Both tables are created in the one callback that SQLiteOpenHelper runs when the database
		// file is new.
		String sqlString = getCreateSql();
		db.execSQL(sqlString);

		String printSqlString = getCreatePrintTableSql();
		db.execSQL(printSqlString);

		Log.w("EShopDBHelper", "创建数据库");
	}

	/**
	 * @return 缓存表的建表语句
	 */
	private String getCreateSql() {
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("create table if not exists ").append(TableName)
				.append(" ( ").append(ColumnId)
				.append(" INTEGER primary key autoincrement,")
				.append(ColumnKey).append(" text,").append(ColumnValue)
				.append(" text,").append(ColumnTime).append(" text,")
				.append(ColumnMemberId).append(" text,").append(ColumnETag)
				.append(" text)");
		String sqlString = sbSql.toString();
		return sqlString;
	}

	/**
	 * PrintCount is the only numeric column. OrderId and CompanyId are text and are always matched
	 * together by the lookups below.
	 */
	private String getCreatePrintTableSql() {
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("create table if not exists ").append(PrintTableName)
				.append(" ( ").append(PrintColumnId)
				.append(" INTEGER primary key autoincrement,")
				.append(PrintColumnKey).append(" text,")
				.append(PrintColumnValue).append(" int,")
				.append(PrintColumnCompanyId).append(" text)");

		String sqlString = sbSql.toString();
		return sqlString;
	}

	/**
	 * 清空缓存
	 */
	public boolean ClearData() {
		boolean flag = true;

		try {
			SQLiteDatabase db = this.getReadableDatabase();
			StringBuilder sbSql = new StringBuilder();
			sbSql.append("delete from ").append(TableName);

			String sqlUpdate = sbSql.toString();
			// Deletes every cached response for every member. The print-count table is left
			// untouched.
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
	public boolean RemoveByMemberId(String memberId) {
		boolean flag = true;

		try {
			SQLiteDatabase db = this.getReadableDatabase();
			StringBuilder sbSql = new StringBuilder();
			sbSql.append("delete from ").append(TableName).append(" where ")
					.append(ColumnMemberId).append("=?");

			String sqlUpdate = sbSql.toString();
			// An empty memberId matches only rows saved by the LoadData overload that passes an
			// empty member id.
			db.execSQL(sqlUpdate, new Object[] { memberId });
			db.close();
		} catch (Exception e) {
			Log.e("ClearData", e.toString());
			flag = false;
		}
		return flag;
	}

	/**
	 * 删除指定商家的打印次数记录
	 */
	public boolean RemovePrintCountByCompanyId(String companyId) {
		boolean flag = true;

		try {
			SQLiteDatabase db = this.getReadableDatabase();
			StringBuilder sbSql = new StringBuilder();
			sbSql.append("delete from ").append(PrintTableName)
					.append(" where ").append(PrintColumnCompanyId)
					.append("=?");

			String sql = sbSql.toString();
			// Removes every print count of one company, whatever the order.
			db.execSQL(sql, new Object[] { companyId });
			db.close();
		} catch (Exception e) {
			Log.e("ClearPrintCountByCompanyId", e.toString());
			flag = false;
		}
		return flag;
	}

	/**
	 * 删除指定订单的打印次数记录
	 */
	public boolean RemovePrintCountByOrderId(String orderId, String companyId) {
		boolean flag = true;

		try {
			SQLiteDatabase db = this.getReadableDatabase();
			StringBuilder sbSql = new StringBuilder();
			sbSql.append("delete from ").append(PrintTableName)
					.append(" where ").append(PrintColumnKey)
					.append("=? and ").append(PrintColumnCompanyId)
					.append("=?");

			String sql = sbSql.toString();
			// Both ids must match, so an order with the same id under another company keeps its
			// count.
			db.execSQL(sql, new Object[] { orderId, companyId });
			db.close();
		} catch (Exception e) {
			Log.e("ClearPrintCountByOrderId", e.toString());
			flag = false;
		}
		return flag;
	}

	/**
	 * 按键和会员查询缓存
	 */
	public TbCache GetByKey(String keyUrl, String memberId) {
		TbCache entity = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			StringBuilder sbSql = new StringBuilder();
			sbSql.append("select ").append(ColumnId).append(",")
					.append(ColumnKey).append(",").append(ColumnValue)
					.append(",").append(ColumnTime).append(",")
					.append(ColumnETag).append(",").append(ColumnMemberId)
					.append(" from ").append(TableName).append(" where ")
					.append(ColumnKey).append("=? and ")
					.append(ColumnMemberId).append("=?");
			String sqlQuery = sbSql.toString();
			// keyUrl is the MD5 of the request URL from LoadData, not the raw URL.
			Cursor cursor = db.rawQuery(sqlQuery, new String[] { keyUrl,
					memberId });
			if (cursor.moveToNext()) {
				entity = new TbCache();
				entity.setId(cursor.getInt(0));
				entity.setMKey(cursor.getString(1));
				entity.setMValue(cursor.getString(2));
				// The indexes follow the select list, where ETag comes before MemberId. Only the
				// first matching row is read, and any failure is reported as a missing row.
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

	/**
	 * 查询订单的打印次数记录
	 */
	public OrderPrintCache GetByOrderPrintId(String orderId, String companyId) {
		OrderPrintCache entity = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			StringBuilder sbSql = new StringBuilder();
			sbSql.append("select ").append(PrintColumnId).append(",")
					.append(PrintColumnKey).append(",")
					.append(PrintColumnValue).append(",")
					.append(PrintColumnCompanyId).append(" from ")
					.append(PrintTableName).append(" where ")
					.append(PrintColumnKey).append("=? and ")
					.append(PrintColumnCompanyId).append("=?");
			String sqlQuery = sbSql.toString();
			Cursor cursor = db.rawQuery(sqlQuery, new String[] { orderId,
					companyId });
			// Only the first matching row is used. A null result means either no record or a
			// failed read, and UpdatePrintCount treats both as a first print.
			if (cursor.moveToNext()) {
				entity = new OrderPrintCache();
				entity.setId(cursor.getInt(0));
				entity.setOrderId(cursor.getString(1));
				entity.setPrintCount(cursor.getInt(2));
				entity.setCompanyId(cursor.getString(3));
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			Log.e("GetByOrderPrintId", e.toString());
			entity = null;
		}

		return entity;
	}

	/**
	 * 查询商家的全部打印次数记录
	 */
	public ArrayList<OrderPrintCache> GetByOrderPrintList(String companyId) {
		ArrayList<OrderPrintCache> list = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			StringBuilder sbSql = new StringBuilder();
			sbSql.append("select ").append(PrintColumnId).append(",")
					.append(PrintColumnKey).append(",")
					.append(PrintColumnValue).append(",")
					.append(PrintColumnCompanyId).append(" from ")
					.append(PrintTableName).append(" where ")
					.append(PrintColumnCompanyId).append("=?");
			String sqlQuery = sbSql.toString();
			Cursor cursor = db.rawQuery(sqlQuery, new String[] { companyId });
			// The list is created only after the query has run. An empty list means the company
			// has no records; null means the read failed.
			list = new ArrayList<OrderPrintCache>();
			while (cursor.moveToNext()) {
				OrderPrintCache tbCache = new OrderPrintCache();
				tbCache.setId(cursor.getInt(0));
				tbCache.setOrderId(cursor.getString(1));
				tbCache.setPrintCount(cursor.getInt(2));
				tbCache.setCompanyId(cursor.getString(3));
				list.add(tbCache);
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			Log.e("GetByOrderPrintList", e.toString());
			list = null;
		}

		return list;
	}

	// 更新数据库
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			// Drops both tables and recreates them, discarding all cached responses and print
			// counts. This runs only when VERSION is raised above the version stored in the file.
			String sqlDrop = "Drop table " + TableName;
			db.execSQL(sqlDrop);

			String sqlDropPrint = "Drop table " + PrintTableName;
			db.execSQL(sqlDropPrint);

			String sqlString = getCreateSql();
			db.execSQL(sqlString);

			String sqlPrint = getCreatePrintTableSql();
			db.execSQL(sqlPrint);

			Log.w("EShopDBHelper", "更新数据库");
		} catch (Exception e) {
			Log.e("onUpgrade", e.toString());
		}
	}

	public void UpdateTableName(TbCache tbCache, APIResult<T> result,
			String urlKey, String memberId) {
		// A timeout of zero or less skips the write, so such responses are never cached.
		if (result.getCacheTimeOut() > 0) {
			SQLiteDatabase db = this.getReadableDatabase();
			long currentTime = new Date().getTime();
			// The timeout is in seconds: with a timeout of 120 at time t, the expiry stored is t +
			// 120000 ms.
			currentTime += result.getCacheTimeOut() * 1000L;
			// tbCache is the row LoadData read before the request. Null means insert; otherwise
			// the key and member row is updated in place.
			if (tbCache == null) {
				ContentValues values = new ContentValues();
				values.put(ColumnKey, urlKey);
				values.put(ColumnValue, result.getJsonData());
				values.put(ColumnTime, currentTime);
				values.put(ColumnETag, result.getETag());
				values.put(ColumnMemberId, memberId);

				db.insert(TableName, null, values);
			} else {
				StringBuilder sbSql = new StringBuilder();
				sbSql.append("update ").append(TableName).append(" set ")
						.append(ColumnTime).append("=?,").append(ColumnValue)
						.append("=?,").append(ColumnETag).append("=?")
						.append(" where ").append(ColumnKey).append("=? and ")
						.append(ColumnMemberId).append("=?");

				String sqlUpdate = sbSql.toString();
				db.execSQL(sqlUpdate, new Object[] { currentTime,
						result.getJsonData(), result.getETag(), urlKey,
						memberId });
			}
			db.close();
		}
	}

	/**
	 * Increments the print count of one order. It first reads the current row through
	 * GetByOrderPrintId, which opens and closes its own handle. It then opens a new handle for the
	 * write.
	 */
	public void UpdatePrintCount(String orderId, String companyId) {
		try {
			// 从数据库中取出来，要更新打印次数
			OrderPrintCache tbCache = GetByOrderPrintId(orderId, companyId);

			// 打印次数+1
			SQLiteDatabase db = this.getReadableDatabase();

			// No row yet means this is the first print, so the count is stored as 1.
			if (tbCache == null) {
				ContentValues values = new ContentValues();
				values.put(PrintColumnKey, orderId);
				values.put(PrintColumnValue, 1);
				values.put(PrintColumnCompanyId, companyId);

				db.insert(PrintTableName, null, values);
			} else {
				StringBuilder sbSql = new StringBuilder();
				// The new count is computed in Java and written into the statement text, while the
				// order and company ids are bound as parameters. A stored count of 2 becomes
				// PrintCount = 3.
				sbSql.append("update ").append(PrintTableName).append(" set ")
						.append(PrintColumnValue).append(" = "+(tbCache.getPrintCount() + 1))
						.append(" where ").append(PrintColumnKey)
						.append("=? and ").append(PrintColumnCompanyId)
						.append("=?");

				String sqlUpdate = sbSql.toString();
				db.execSQL(sqlUpdate, new Object[] { orderId, companyId });
			}
			db.close();
		} catch (Exception e) {
			// Failures are only logged, so the caller gets no signal when the count was not
			// changed.
			Log.e("UpdatePrintCount", e.toString());
		}
	}

	/**
	 * 加载缓存数据
	 * 
	 * @param url
	 * @return
	 */

	public APIResult<T> LoadData(final MyApplication appContext, String url) {
		// Uses an empty member id, so these entries are shared by every caller that also gives
		// none.
		return LoadData(appContext, url, false, "");
	}

	/**
	 * 加载缓存数据
	 * 
	 * @param url
	 * @param memberId
	 * @return
	 */
	public APIResult<T> LoadData(final MyApplication appContext, String url,
			String memberId) {
		return LoadData(appContext, url, false, memberId);
	}

	/**
	 * 加载缓存数据
	 * 
	 * @param url
	 * @param refresh
	 * @param memberId
	 * @return
	 */
	public APIResult<T> LoadData(final MyApplication appContext, String url,
			boolean refresh, String memberId) {

		// The URL is hashed to form the key. Identical URLs, query string included, share one
		// entry per member.
		String key = CyptoUtils.getMD5String(url);
		TbCache tbCache = GetByKey(key, memberId);
		APIResult<T> result = new APIResult<T>();
		// Fetches when forced, when nothing is stored, or when the row has expired and a
		// connection is available. An expired row found while offline is returned as cache.
		if (refresh || tbCache == null
				|| (tbCache.getExpDate() <= new Date().getTime() && appContext
						.isNetworkConnected())) {
			try {

				// With no stored row an empty ETag is sent, and the comparison below cannot reuse
				// a body.
				String originalETag = "";
				if (tbCache != null) {
					originalETag = tbCache.getETag();
				}

				HttpResult getResult = ApiClient.http_get(appContext, url,
						null, originalETag);

				result.parse(getResult);
				result.setIsCache(false);

				// The ETags are compared ignoring case. A match means the server reports no
				// change, so the stored body is returned and Modified is cleared. The row is still
				// rewritten to extend its expiry when the timeout is positive.
				if (result.getETag().equalsIgnoreCase(originalETag)
						&& tbCache != null) {
					result.setJsonData(tbCache.getMValue());
					result.setModified(false);
				}

				UpdateTableName(tbCache, result, key, memberId);
			} catch (Exception e) {
				// On any failure the stored body is returned flagged as cache. Without a row, the
				// empty result is returned.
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
