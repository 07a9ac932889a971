/*
 * Application subclass that holds process-wide session state and a small file-backed cache of
 * recently used records. onCreate stores the running instance for getInstance, installs the
 * AppException crash handler and configures the shared ImageLoader that ImageManager later uses.
 * Recent goods, customers and customer-group entries are kept as serialized ArrayLists in private
 * app files, each named by a prefix, the operator's CZY01 and a type or bm key. Every save reads
 * the list through readObject, updates it in memory and writes it back with saveObject. The czy
 * field must be set before any of those cache methods run, since each builds its file name from
 * czy.CZY01.
 */
package com.obbetia.android.Obbetia;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.entity.Czy;
import com.obbetia.android.Obbetia.entity.Menu;
import com.obbetia.android.Obbetia.entity.User;
import com.obbetia.android.Obbetia.entity.Versionobj;
import com.obbetia.android.Obbetia.ui.fx.bean.FxCustomerBean;
import com.obbetia.android.Obbetia.ui.khjxc.Good;
import com.obbetia.android.Obbetia.ui.tjd.bean.TJDBillBean;
import com.obbetia.android.Obbetia.ui.tjd.bean.TjdCustomerBean;
import com.obbetia.android.Obbetia.ui.yjpd.bean.YjpdCustomerBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class AppContext extends Application {
	/**
	 * Assigned in onCreate; getInstance returns it and only builds a new object while it is still
	 * null.
	 */
	private static AppContext instance;
	public static final boolean isPrintCrashInfo = true;
	public boolean isRefresh = false;
	public static String pightsid = "";
	public static String pageType = "0";
	public static String pagePath = "";
	public Czy czy;
	public User user;
	/**
	 * In-memory key/value store; it is not persisted, so its content is lost when the process
	 * ends.
	 */
	private HashMap<String, Object> attributes = new HashMap<String, Object>();
	public ArrayList<TJDBillBean> tjdList = new ArrayList<TJDBillBean>();
	public Integer tjdIndex = null;
	public String remarks = null;
	public ArrayList<Menu> menus;
	public ArrayList<Menu> baobiaoMenu;

	public Versionobj versionoInfo;

	public String bm01 = null;
	public String bmName = null;
	public String startTime = null;
	public String endTime = null;
	public String goodsType = null;
	public TjdCustomerBean customInfo;
	public String isCheck = null;
	public String customName = null;

	public boolean isFirst = true;
	public boolean isFlag = false;

	public String TempGoodsType = null; 

	public boolean isaddTjd = false;

	public static AppContext getInstance() {
		if (instance == null)
			instance = new AppContext();
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Replaces any instance getInstance may have built earlier, so later calls return the
		// framework-created Application.
		instance = this;
		AppException crashHandler = AppException.getInstance();
		crashHandler.init(getApplicationContext());
		initImageLoader(getApplicationContext());
	}

	public void setAttribute(String key, Object value) {
		// A null value removes the key instead of storing null, so getAttribute then returns null
		// or the default for it.
		if (value == null)
			this.attributes.remove(key);
		else
			this.attributes.put(key, value);
	}

	public Object getAttribute(String key) {
		return this.attributes.get(key);
	}

	public Object getAttribute(String key, Object defaultValue) {
		// Returns defaultValue both when the key is absent and when it maps to null; setAttribute
		// never stores null, so the two cases coincide.
		return this.attributes.get(key) != null ? this.attributes.get(key)
				: defaultValue;
	}

	public void initImageLoader(Context context) {
		// Images go under the private cache folder "mhyt/ImageCache", which also backs the
		// size-limited disc cache below.
		File cacheDir = StorageUtils.getOwnCacheDirectory(
				getApplicationContext(), "mhyt/ImageCache");
		// Every display call without its own options uses these: memory and disc caching on, and
		// the launcher icon shown while loading, for an empty URI and on failure.
		DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.showStubImage(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher)
				.build();
		// The memory cache is an LRU of 2 * 1024 * 1024 = 2,097,152 bytes, and the disc cache is
		// capped at 50 * 1024 * 1024 = 52,428,800 bytes, with the MD5 of the URI as the file name.
		// LIFO ordering starts the most recently queued request first, so images for views now on
		// screen tend to load before older ones.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.discCacheSize(50 * 1024 * 1024)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileCount(100)
				.defaultDisplayImageOptions(mOptions)
				.discCache(new TotalSizeLimitedDiscCache(cacheDir, 50 * 1024 * 1024))
				.build();
		// Must run once before ImageManager.Load or any other ImageLoader display call.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Looks up this app's own package with no extra flags. On NameNotFoundException it logs and
	 * returns an empty PackageInfo, so callers never get null but may see default field values.
	 */
	public PackageInfo getPackageInfo() {
		PackageInfo info = null;
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		if (info == null)
			info = new PackageInfo();
		return info;
	}

	/**
	 * Writes ser with Java serialization to a private file in the app's files directory, replacing
	 * any earlier content. Returns true once the object is flushed and false on any exception;
	 * streams are closed in finally, with close errors ignored.
	 */
	public boolean saveObject(Serializable ser, String file) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = this.openFileOutput(file, MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			oos.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				oos.close();
			} catch (Exception e) {
			}
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns null when the file does not exist or cannot be read or deserialized. Callers cast
	 * the result to the list type they saved, so each file name must always be used with one
	 * element type.
	 */
	public Serializable readObject(String file) {
		if (!isExistDataCache(file))
			return null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = openFileInput(file);
			ois = new ObjectInputStream(fis);
			return (Serializable) ois.readObject();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
			// a cache written by an incompatible class version is unusable, drop it
			if (e instanceof InvalidClassException) {
				File data = getFileStreamPath(file);
				data.delete();
			}
		} finally {
			try {
				ois.close();
			} catch (Exception e) {
			}
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Checks the same private files directory that openFileOutput writes to and openFileInput
	 * reads from.
	 */
	private boolean isExistDataCache(String cachefile) {
		boolean exist = false;
		File data = getFileStreamPath(cachefile);
		if (data.exists())
			exist = true;
		return exist;
	}

	/**
	 * Adds good to the recent-goods list for this operator and goodType. A new SPXX01 goes to the
	 * front; one already present leaves the list unchanged and is not moved. An insert that makes
	 * 16 entries drops index 15, the oldest. Example: 15 saved ids plus new id 42 become 42
	 * followed by the first 14.
	 */
	public void saveCacheGoodData(Good good, int goodType) {
		// Example: operator CZY01 7 with goodType 2 uses the file "cache_good_data_7_2".
		String cacheName = "cache_good_data_" + czy.CZY01 + "_" + goodType;
		@SuppressWarnings("unchecked")
		ArrayList<Good> list = (ArrayList<Good>) readObject(cacheName);
		if (list == null) {
			list = new ArrayList<Good>();
			list.add(good);
		} else {
			// An existing but empty list just gets the good appended.
			if (list.size() != 0) {
				boolean ishas = false;
				int spxx01 = good.SPXX01;
				for (Good itm : list) {
					if (itm.SPXX01 == spxx01) {
						ishas = true;
					}
				}
				if (ishas != true) {
					list.add(0, good);
				}
			} else {
				list.add(good);
			}
			if (list.size() > 15)
				list.remove(15);
		}
		saveObject(list, cacheName);
	}
	/**
	 * Same rules as saveCacheGoodData, but kept in files with the "tjd_" prefix so these recents
	 * stay apart from the others.
	 */
	public void saveTjdCacheGoodData(Good good, int goodType) {
		String cacheName = "tjd_cache_good_data_" + czy.CZY01 + "_" + goodType;
		@SuppressWarnings("unchecked")
		ArrayList<Good> list = (ArrayList<Good>) readObject(cacheName);
		if (list == null) {
			list = new ArrayList<Good>();
			list.add(good);
		} else {
			if (list.size() != 0) {
				boolean ishas = false;
				int spxx01 = good.SPXX01;
				for (Good itm : list) {
					if (itm.SPXX01 == spxx01) {
						ishas = true;
					}
				}
				if (ishas != true) {
					list.add(0, good);
				}
			} else {
				list.add(good);
			}
			if (list.size() > 15)
				list.remove(15);
		}
		saveObject(list, cacheName);
	}
	/**
	 * Same rules as saveCacheGoodData, kept under the "yjpd_" prefix.
	 */
	public void saveYjpdCacheGoodData(Good good, int goodType) {
		String cacheName = "yjpd_cache_good_data_" + czy.CZY01 + "_" + goodType;
		@SuppressWarnings("unchecked")
		ArrayList<Good> list = (ArrayList<Good>) readObject(cacheName);
		if (list == null) {
			list = new ArrayList<Good>();
			list.add(good);
		} else {
			if (list.size() != 0) {
				boolean ishas = false;
				int spxx01 = good.SPXX01;
				for (Good itm : list) {
					if (itm.SPXX01 == spxx01) {
						ishas = true;
					}
				}
				if (ishas != true) {
					list.add(0, good);
				}
			} else {
				list.add(good);
			}
			if (list.size() > 15)
				list.remove(15);
		}
		saveObject(list, cacheName);
	}

	/**
	 * Returns null when nothing has been saved yet for this operator and goodType, or when the
	 * file could not be read.
	 */
	public ArrayList<Good> getCacheGoodData(int goodType) {
		String cacheName = "cache_good_data_" + czy.CZY01 + "_" + goodType;
		@SuppressWarnings("unchecked")
		ArrayList<Good> list = (ArrayList<Good>) readObject(cacheName);
		return list;
	}
	public ArrayList<Good> getTjdCacheGoodData(int goodType) {
		String cacheName = "tjd_cache_good_data_" + czy.CZY01 + "_" + goodType;
		@SuppressWarnings("unchecked")
		ArrayList<Good> list = (ArrayList<Good>) readObject(cacheName);
		return list;
	} 
	public ArrayList<Good> getYjpdCacheGoodData(int goodType) {
		String cacheName = "yjpd_cache_good_data_" + czy.CZY01 + "_" + goodType;
		@SuppressWarnings("unchecked")
		ArrayList<Good> list = (ArrayList<Good>) readObject(cacheName);
		return list;
	}
	/**
	 * Keeps the recent customers per operator and bm, most recent first. Unlike the goods lists,
	 * an existing entry is moved to the front: every entry whose WLDW01 equals kh's is removed,
	 * then kh is inserted at index 0. Example: saved ids A, B, C and kh with B give B, A, C.
	 */
	public void saveCacheKfData(FxCustomerBean kh, String bm) {
		String cacheName = "cache_kh_data_" + czy.CZY01 + "_" + bm;
		@SuppressWarnings("unchecked")
		ArrayList<FxCustomerBean> list = (ArrayList<FxCustomerBean>) readObject(cacheName);
		if (list == null) {
			list = new ArrayList<FxCustomerBean>();
			list.add(kh);
		} else {
			if (list.size() != 0) {
				String wldw = kh.getWLDW01();
				// After a removal, i and len both step back so the element shifted into slot i is
				// checked next and the loop does not run past the shorter list.
				for (int i = 0, len = list.size(); i < len; i++) {
					if (list.get(i).getWLDW01().equals(wldw)) {
						list.remove(i);
						i--;
						len--;
					}
				}
				list.add(0, kh);
			} else {
				list.add(kh);
			}
			// Only one entry is added per call, so removing index 15 once keeps the list at 15 or
			// fewer.
			if (list.size() > 15)
				list.remove(15);
		}
		saveObject(list, cacheName);
	}
	/**
	 * Same move-to-front rule for TjdCustomerBean entries, stored under the "tjd_" prefix.
	 */
	public void saveTjdCacheKfData(TjdCustomerBean kh, String bm) {
		String cacheName = "tjd_cache_kh_data_" + czy.CZY01 + "_" + bm;
		@SuppressWarnings("unchecked")
		ArrayList<TjdCustomerBean> list = (ArrayList<TjdCustomerBean>) readObject(cacheName);
		if (list == null) {
			list = new ArrayList<TjdCustomerBean>();
			list.add(kh);
		} else {
			if (list.size() != 0) {
				String wldw = kh.getWLDW01();
				for (int i = 0, len = list.size(); i < len; i++) {
					if (list.get(i).getWLDW01().equals(wldw)) {
						list.remove(i);
						i--;
						len--;
					}
				}
				list.add(0, kh);
			} else {
				list.add(kh);
			}
			if (list.size() > 15)
				list.remove(15);
		}
		saveObject(list, cacheName);
	}
	
	/**
	 * Same move-to-front rule for YjpdCustomerBean entries, stored under the "yjpd_" prefix.
	 */
	public void saveYjpdCacheKfData(YjpdCustomerBean kh, String bm) {
		String cacheName = "yjpd_cache_kh_data_" + czy.CZY01 + "_" + bm;
		@SuppressWarnings("unchecked")
		ArrayList<YjpdCustomerBean> list = (ArrayList<YjpdCustomerBean>) readObject(cacheName);
		if (list == null) {
			list = new ArrayList<YjpdCustomerBean>();
			list.add(kh);
		} else {
			if (list.size() != 0) {
				String wldw = kh.getWLDW01();
				for (int i = 0, len = list.size(); i < len; i++) {
					if (list.get(i).getWLDW01().equals(wldw)) {
						list.remove(i);
						i--;
						len--;
					}
				}
				list.add(0, kh);
			} else {
				list.add(kh);
			}
			if (list.size() > 15)
				list.remove(15);
		}
		saveObject(list, cacheName);
	}

	/**
	 * Returns null until a customer has been saved for this operator and bm.
	 */
	public ArrayList<FxCustomerBean> getCacheKfData(String bm) {
		String cacheName = "cache_kh_data_" + czy.CZY01 + "_" + bm;
		@SuppressWarnings("unchecked")
		ArrayList<FxCustomerBean> list = (ArrayList<FxCustomerBean>) readObject(cacheName);
		return list;
	}
	public ArrayList<TjdCustomerBean> getTjdCacheKfData(String bm){
		String cacheName = "tjd_cache_kh_data_" + czy.CZY01 + "_" + bm;
		@SuppressWarnings("unchecked")
		ArrayList<TjdCustomerBean> list = (ArrayList<TjdCustomerBean>) readObject(cacheName);
		return list;
	}
	
	public ArrayList<YjpdCustomerBean> getYjpdCacheKfData(String bm) {
		String cacheName = "yjpd_cache_kh_data_" + czy.CZY01 + "_" + bm;
		@SuppressWarnings("unchecked")
		ArrayList<YjpdCustomerBean> list = (ArrayList<YjpdCustomerBean>) readObject(cacheName);
		return list;
	}
	
	

	/**
	 * Same move-to-front rule for map entries, matched by the string form of their "khbm" value.
	 * Every map stored here needs a non-null "khbm", or toString throws.
	 */
	public void saveCacheKfflData(HashMap<String, Object> kh, String bm) {
		String cacheName = "cache_khfl_data_" + czy.CZY01 + "_" + bm;
		@SuppressWarnings("unchecked")
		ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) readObject(cacheName);
		if (list == null) {
			list = new ArrayList<HashMap<String, Object>>();
			list.add(kh);
		} else {
			if (list.size() != 0) {
				String wldw = kh.get("khbm").toString();
				for (int i = 0, len = list.size(); i < len; i++) {
					if (list.get(i).get("khbm").toString().equals(wldw)) {
						list.remove(i);
						i--;
						len--;
					}
				}
				list.add(0, kh);
			} else {
				list.add(kh);
			}
			if (list.size() > 15)
				list.remove(15);
		}
		saveObject(list, cacheName);
	}

	/**
	 * Reads the same file name that saveCacheKfflData writes.
	 */
	public ArrayList<HashMap<String, Object>> getCacheKhflData(String bm) {
		String cacheName = "cache_khfl_data_" + czy.CZY01 + "_" + bm;
		@SuppressWarnings("unchecked")
		ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) readObject(cacheName);
		return list;
	}
 
	/**
	 * Joins the SPXX01 of the cached recent goods for gooType into a comma-separated string in
	 * list order, dropping the trailing comma: ids 42, 7, 13 give "42,7,13". With no file or an
	 * empty list it returns "".
	 */
	public String getSpxx01(int gooType) {
		String result = "";
		ArrayList<Good> list = this.getCacheGoodData(gooType);
		if (list != null && list.size() > 0) {
			StringBuffer bf = new StringBuffer();
			for (Good good : list) {
				bf.append(good.SPXX01);
				bf.append(",");
			}
			if (bf.length() > 0)
				result = bf.substring(0, bf.length() - 1);
			return result;
		} else {
			return result;
		}
	} 
	/**
	 * Same joining as getSpxx01, read from the "tjd_" goods list.
	 */
	public String getTjdSpxx01(int gooType) {
		String result = "";
		ArrayList<Good> list = this.getTjdCacheGoodData(gooType);
		if (list != null && list.size() > 0) {
			StringBuffer bf = new StringBuffer();
			for (Good good : list) {
				bf.append(good.SPXX01);
				bf.append(",");
			}
			if (bf.length() > 0)
				result = bf.substring(0, bf.length() - 1);
			return result;
		} else {
			return result;
		}
	}

	public String getGoodsType() {
		return goodsType;
	}

	public void setGoodsType(String goodsType) {
		this.goodsType = goodsType;
	}

	public TjdCustomerBean getCustomInfo() {
		return customInfo;
	}

	public void setCustomInfo(TjdCustomerBean customInfo) {
		this.customInfo = customInfo;
	}

	public String getTempGoodsType() {
		return TempGoodsType;
	}

	public void setTempGoodsType(String tempGoodsType) {
		TempGoodsType = tempGoodsType;
	}
	
	
}
