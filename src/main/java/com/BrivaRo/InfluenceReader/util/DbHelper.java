/*
 * Wraps an xUtils DbUtils handle in a process-wide singleton whose database lives in a directory
 * named after the user id stored in the UserInfo preference. makeInstance must run once with a
 * Context before getInstance returns anything but null. Later makeInstance calls return the first
 * instance unchanged, whatever Context they pass. Each data method is synchronized on the helper
 * and delegates one call to DbUtils. A failure becomes false or a null result instead of an
 * exception, so callers must check return values.
 */
package com.BrivaRo.InfluenceReader.util;

import android.content.Context;
import android.text.TextUtils;

import com.BrivaRo.InfluenceReader.bean.UserBean;
import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * @description 采用单例模式处理的数据库......
 */

public class DbHelper {

	/**
	 * Created once in the constructor with transactions allowed; every method below goes through
	 * this handle.
	 */
	private DbUtils db;
	private static DbHelper instance;

	/**
	 * The UserInfo preference is parsed with fastjson, and that user's id names the database
	 * directory, so the preference must hold a user before the first makeInstance.
	 */
	private DbHelper(Context context) {
		String userInfoJson = SPUtils
				.getString(context, "UserInfo", null);
		UserBean userBean = null;
		if (!TextUtils.isEmpty(userInfoJson)) {
			userBean = JSON.parseObject(userInfoJson, UserBean.class);
		}
		// 每个用户使用独立的数据库目录
		String path = context.getDatabasePath(userBean.getUSERID())
				.getAbsolutePath();
		// The directory and the name Influence_Reader together fix which file opens, so users with
		// different ids get separate files.
		DbUtils.DaoConfig config = new DbUtils.DaoConfig(context);
		config.setDbDir(path);
		config.setDbName("Influence_Reader");
		// 版本
		config.setDbVersion(1);
		// db表
		db = DbUtils.create(config);
		db.configAllowTransaction(true);
	}

	public static DbHelper getInstance() {
		return instance;
	}

	/**
	 * The first call builds the helper from this Context; later calls ignore the argument.
	 */
	public static DbHelper makeInstance(Context context) {
		if (instance == null) {
			instance = new DbHelper(context);
		}
		return instance;
	}

	/**
	 * 保存当条数据
	 * */
	public synchronized boolean save(Object entity) {
		try {
			db.save(entity);
		} catch (DbException e) {
			if (e != null) {
				e.printStackTrace();
			}
			return false;
		}
		LogUtils.i("插入成功");
		return true;
	}

	/**
	 * 保存list 集合的数据
	 */
	public synchronized boolean saveAll(List<?> entity) {
		try {
			db.saveAll(entity);
		} catch (DbException e) {
			if (e != null) {
				e.printStackTrace();
			}
			return false;
		}
		return true;
	}

	/**
	 * 删除当条数据
	 * */
	public synchronized boolean delete(Object entity) {
		try {
			db.delete(entity);
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
			return false;
		}
		return true;
	}

	/**
	 * 删除当条数据
	 * 
	 * @param someEntity
	 *            实体类
	 * @param name
	 *            删除条件的列(动态获取)
	 * @param value
	 *            删除条件的值(动态获取)
	 * */
	public synchronized boolean deleteOne(Class<?> someEntity, String name,
			String value) {
		try {
			// Removes every row of the entity's table whose column equals the value, not just one
			// row.
			db.delete(someEntity, WhereBuilder.b(name, "=", value));
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
			return false;
		}
		return true;
	}

	/**
	 * 更新当条数据(更新整行数据)
	 * */
	public synchronized boolean update(Object entity) {
		try {
			// This is the same call as saveOrUpdate, so an entity with no stored row is inserted
			// rather than reported as a failure.
			db.saveOrUpdate(entity);
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
			return false;
		}
		return true;
	}

	/**
	 * 更新数据(需要指定那些列)
	 * */
	public synchronized boolean update(Object entity, String... value) {
		try {
			// The varargs name the columns to write; only those columns change in the stored row.
			db.update(entity, value);
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
			return false;
		}
		LogUtils.i("更新成功");
		return true;
	}

	/**
	 * 如果有，更新,没有，插入新的数据
	 * */
	public synchronized boolean saveOrUpdate(Object entity) {
		try {
			db.saveOrUpdate(entity);
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
			return false;
		}
		return true;
	}

	/**
	 * 查询一条数据
	 * */
	public synchronized <T> Object searchOne(Class<T> c, WhereBuilder w) {
		Object result = null;
		try {
			// Returns the first row matching the condition, or null when nothing matches or the
			// query throws; callers cast the Object to the class they passed.
			result = db.findFirst(Selector.from(c).where(w));
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
			result = null;
		}
		return result;
	}

	/**
	 * 查询所有数据
	 * */
	public synchronized <T> List<T> search(Class<T> entity) {
		List<T> result = null;
		try {
			result = db.findAll(Selector.from(entity));
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
			result = null;
		}
		return result;
	}

	/**
	 * 按id倒序查询所有数据
	 * */
	public synchronized <T> List<T> searchDesc(Class<T> entity) {
		List<T> result = null;
		try {
			// orderBy with true sorts descending, so the highest id comes first; any exception
			// leaves the result null without logging.
			result = db.findAll(Selector.from(entity).orderBy("id", true));
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 根据条件(WhereBuilder )查询所有数据
	 * */
	public synchronized <T> List<T> searchWhere(Class<T> entity,
			WhereBuilder where) {
		List<T> result = null;
		try {
			// Any exception here is swallowed and yields null, with nothing logged.
			result = db.findAll(Selector.from(entity).where(where));
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 根据条件(动态参数)查询所有数据
	 * */
	public synchronized <T> List<T> searchCriteria(Class<T> entity,
			String name, Object value) {
		List<T> result = null;
		try {
			// This builds a single column-equals-value condition, e.g. name "BOOKID" and value 42
			// select rows whose BOOKID is 42.
			result = db.findAll(Selector.from(entity).where(
					WhereBuilder.b(name, "=", value)));
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 删除整个表
	 * */
	public synchronized <T> boolean drop(Class<T> entity) {
		boolean result = false;
		try {
			// The result is true only if dropTable returned without throwing; the error itself is
			// not logged.
			db.dropTable(entity);
			result = true;
		} catch (Exception e) {
			result = false;
		}
		return result;

	}
}
