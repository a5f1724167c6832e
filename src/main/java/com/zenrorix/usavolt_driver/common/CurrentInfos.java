/*
 * Keeps the driver app's settings and session state in one lazily created shared object, and backs
 * nearly every value with PreferenceUtil keyed storage built from the Context passed to init.
 * Callers get it through getInstance and must call init before any accessor. After that they read
 * or write through paired getters and setters, each of which calls
 * PreferenceUtil.instance(mContext) on every use. The driver record and the eight filter-address
 * strings are also cached in fields so repeated reads skip storage, and their setters refresh
 * cache and storage together. Many settings come in departure and destination variants, picked by
 * a boolean that chooses the storage key or file, and order local info lives apart from
 * preferences as Java-serialized objects in two app-private files.
 */
package com.zenrorix.usavolt_driver.common;

import android.content.Context;

import com.zenrorix.qq_common.common.Common;
import com.zenrorix.qq_common.common.JacksonUtils;
import com.zenrorix.qq_common.model.Driver;
import com.zenrorix.qq_common.model.OrderLocalInfo;
import com.zenrorix.qq_common.model.Quick;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CurrentInfos {
    /**
     * File names, relative to the app's private files directory, for the serialized OrderLocalInfo
     * of each direction; save and load both build their File from these names, so both directions
     * depend on them staying fixed.
     */
    private static final String LOCAL_INFO_DEST_FILE_PATH = "order_info_dest_cache";
    private static final String LOCAL_INFO_DEPART_FILE_PATH = "order_info_depart_cache";
    /**
     * Single shared instance, created on the first getInstance call and reused after that.
     */
    private static CurrentInfos mInstance;
    /**
     * Set only by init; every accessor hands it to PreferenceUtil or to the file APIs, so it must
     * be non-null before any getter or setter runs.
     */
    private Context mContext;
    /**
     * In-memory copy of the driver, filled by setDriver or by the first getDriver call that finds
     * stored JSON.
     */
    private Driver mDriver;

    /**
     * Memory caches for the departure filter addresses: the all-region value first, then slots one
     * to three. Each getter falls back to storage only while its field is null or empty.
     */
    private String mStrDepartFilterAll;
    private String mStrDepartFilter1;
    private String mStrDepartFilter2;
    private String mStrDepartFilter3;

    // 도착지 필터 주소
    private String mStrDestFilterAll;
    /**
     * Destination counterparts of the departure caches, used by the same methods when bDepart is
     * false.
     */
    private String mStrDestFilter1;
    private String mStrDestFilter2;
    private String mStrDestFilter3;

    /**
     * Private so that instances come only from getInstance.
     */
    private CurrentInfos() {

    }

    /**
     * Creates the instance on first call; it cannot reach storage until init has supplied a
     * Context.
     */
    public static CurrentInfos getInstance() {

        if (mInstance == null) {
            mInstance = new CurrentInfos();
        }

        return mInstance;
    }

    /**
     * Must run before any other method, because the stored Context is reused for every preference
     * and file access.
     */
    public void init(Context context) {
        mContext = context;
    }

    /**
     * Latitude is stored as the raw bit pattern of the double in a long preference. An unset key
     * returns the default 0L, which decodes to 0.0.
     */
    public double getLat() {
        return Double.longBitsToDouble(PreferenceUtil.instance(mContext).get("lat", 0L));
    }

    public void setLat(double value) {
        PreferenceUtil.instance(mContext).put("lat", Double.doubleToLongBits(value));
    }

    /**
     * Uses the same bit-pattern encoding as latitude, so the value survives storage exactly:
     * setLon(127.0) stores doubleToLongBits(127.0), and getLon turns that back into exactly 127.0.
     */
    public double getLon() {
        return Double.longBitsToDouble(PreferenceUtil.instance(mContext).get("lon", 0L));
    }

    public void setLon(double value) {
        PreferenceUtil.instance(mContext).put("lon", Double.doubleToLongBits(value));
    }

    /**
     * The delivering and working flags each default to false when never stored.
     */
    public boolean isDelivering() {
        return PreferenceUtil.instance(mContext).get("is_Delivering", false);
    }

    public void setDelivering(boolean value) {
        PreferenceUtil.instance(mContext).put("is_Delivering", value);
    }

    public boolean isWorking() {
        return PreferenceUtil.instance(mContext).get("is_working", false);
    }

    public void setWorking(boolean value) {
        PreferenceUtil.instance(mContext).put("is_working", value);
    }

    /**
     * Resolves the string resource at call time and stores its text, not the resource id.
     * getSelectCountry therefore returns the wording of whatever locale was active when this ran.
     */
    public void setSelectCountry(int strResourceId) {
        String strCountry = mContext.getString(strResourceId);
        PreferenceUtil.instance(mContext).put("SelectCountry", strCountry);
    }

    public String getSelectCountry() {
        return PreferenceUtil.instance(mContext).get("SelectCountry");
    }

    /**
     * Stores the Quick as JSON text from its own toJsonString.
     */
    public void setQuick(Quick value) {
        String strJson = value.toJsonString();
        PreferenceUtil.instance(mContext).put("quick", strJson);
    }

    /**
     * Parses the stored JSON on every call without caching, and returns null when nothing or an
     * empty string is stored.
     */
    public Quick getQuick() {
        String strJson = PreferenceUtil.instance(mContext).get("quick");
        if (StringUtils.isNotEmpty(strJson))
            return JacksonUtils.toObject(strJson, Quick.class);

        return null;
    }

    /**
     * Updates the cache and storage together, so getDriver does not serve an older cached driver
     * after a set.
     */
    public void setDriver(Driver value) {
        mDriver = value;
        PreferenceUtil.instance(mContext).put("driver", value.toJsonString());
    }

    /**
     * Returns the cached driver when present. Otherwise it parses the stored JSON once and keeps
     * the result, so later calls skip parsing; it returns null when no driver text is stored.
     */
    public Driver getDriver() {
        if (mDriver != null)
            return mDriver;

        String strJson = PreferenceUtil.instance(mContext).get("driver");
        if (StringUtils.isNotEmpty(strJson)) {
            mDriver = JacksonUtils.toObject(strJson, Driver.class);
            return mDriver;
        }

        return null;
    }

    /**
     * Null or empty numbers are ignored, which leaves the previously stored number in place
     * instead of clearing it.
     */
    public void setCenterCallNumber(String value) {
        if (StringUtils.isNotEmpty(value))
            PreferenceUtil.instance(mContext).put("center_call_number", value);
    }

    public String getCenterCallNumber() {
        return PreferenceUtil.instance(mContext).get("center_call_number");
    }

    /**
     * Each vehicle-type check keeps its own boolean key and defaults to false.
     */
    public boolean isBikeChecked() {
        return PreferenceUtil.instance(mContext).get("is_bike_checked", false);
    }

    public void setBikeChecked(boolean value) {
        PreferenceUtil.instance(mContext).put("is_bike_checked", value);
    }

    public boolean isLaboChecked() {
        return PreferenceUtil.instance(mContext).get("is_labo_checked", false);
    }

    public void setLaboChecked(boolean value) {
        PreferenceUtil.instance(mContext).put("is_labo_checked", value);
    }

    public boolean isDamasChecked() {
        return PreferenceUtil.instance(mContext).get("is_damas_checked", false);
    }

    public void setDamasChecked(boolean value) {
        PreferenceUtil.instance(mContext).put("is_damas_checked", value);
    }

    public boolean isPublicChecked() {
        return PreferenceUtil.instance(mContext).get("is_public_checked", false);
    }

    public void setPublicChecked(boolean value) {
        PreferenceUtil.instance(mContext).put("is_public_checked", value);
    }

    public int getAvailableOrderRange() {
        // The default of 20000 applies when the key was never written.
        int nRange = PreferenceUtil.instance(mContext).get("available_order_range", 20000);
        // values below 1000 are treated as invalid and fall back to the default
        if (0 < nRange && nRange < 1000)
            return 20000;

        // Zero and negative stored values pass through unchanged. For example, a stored 500
        // returns 20000, a stored 0 returns 0, and a stored 1500 returns 1500.
        return nRange;
    }

    public void setAvailableOrderRange(int nRange) {
        PreferenceUtil.instance(mContext).put("available_order_range", nRange);
    }

    /**
     * Defaults to 5000 when never set.
     */
    public int getAutoOrderRange() {
        return PreferenceUtil.instance(mContext).get("auto_order_range", 5000);
    }

    public void setAutoOrderRange(int nRange) {
        PreferenceUtil.instance(mContext).put("auto_order_range", nRange);
    }

    /**
     * Returns 0 until a price range has been stored.
     */
    public int getPriceOrderRange() {
        return PreferenceUtil.instance(mContext).get("price_order_range", 0);
    }

    public void setPriceOrderRange(int nRange) {
        PreferenceUtil.instance(mContext).put("price_order_range", nRange);
    }

    /**
     * Off by default; the manual min and max bounds below sit beside this flag in storage.
     */
    public boolean getIsUsedManualPrice() {
        return PreferenceUtil.instance(mContext).get("is_used_manual_price", false);
    }

    public void setIsUsedManualPrice(boolean bUseHandPrice) {
        PreferenceUtil.instance(mContext).put("is_used_manual_price", bUseHandPrice);
    }

    /**
     * Both manual price bounds return -1 until a value is stored.
     */
    public int getManualMinPriceOrderRange() {
        return PreferenceUtil.instance(mContext).get("hand_min_price_order_range", -1);
    }

    public void setManualMinPrceOrderRange(int nRange) {
        PreferenceUtil.instance(mContext).put("hand_min_price_order_range", nRange);
    }

    public int getManualMaxPriceOrderRange() {
        return PreferenceUtil.instance(mContext).get("hand_max_price_order_range", -1);
    }

    public void setManualMaxPrceOrderRange(int nRange) {
        PreferenceUtil.instance(mContext).put("hand_max_price_order_range", nRange);
    }

    /**
     * Auto-accept and show-path flags default to false.
     */
    public boolean isAutoAcceptMode() {
        return PreferenceUtil.instance(mContext).get("check_auto_order", false);
    }

    public void setAutoAcceptMode(boolean value) {
        PreferenceUtil.instance(mContext).put("check_auto_order", value);
    }

    public boolean isChkShowPathOrder() {
        return PreferenceUtil.instance(mContext).get("check_show_path_order", false);
    }

    public void setChkShowPathOrder(boolean value) {
        PreferenceUtil.instance(mContext).put("check_show_path_order", value);
    }

    public void setLastKeepAliveGps(String strGps) {
        PreferenceUtil.instance(mContext).put("keep_alive_gps", strGps);
    }

    public String getLastKeepAliveGps() {
        return PreferenceUtil.instance(mContext).get("keep_alive_gps");
    }

    /**
     * Appends the number to a comma-joined string and adds the separator only when something is
     * already stored. Starting empty, adding 12 then 34 stores "12" and then "12,34". Duplicates
     * are not checked, so adding 12 again gives "12,34,12".
     */
    public void addBlockedQuickNumber(long value) {
        String strNew = String.valueOf(value);
        String strNumber = getBlockedQuickNumber();
        if (StringUtils.isNotEmpty(strNumber))
            strNew = "," + strNew;
        else
            strNumber = "";

        strNumber += strNew;
        PreferenceUtil.instance(mContext).put("blocked_quick_number",
                strNumber);
    }

    /**
     * Raw comma-joined text, exactly as addBlockedQuickNumber wrote it.
     */
    private String getBlockedQuickNumber() {
        return PreferenceUtil.instance(mContext).get("blocked_quick_number");
    }

    /**
     * Splits the stored text on commas and parses each piece as a long. It returns null rather
     * than an empty list when nothing is stored. A piece that is not a valid long, such as an
     * empty one between two commas, makes Long.parseLong throw NumberFormatException.
     */
    public List<Long> getBlockedQuickNumberList() {
        String strList = getBlockedQuickNumber();
        if (StringUtils.isNotEmpty(strList)) {
            String[] strNumbers = strList.split(",");
            // String.split drops trailing empty strings, so text made only of commas yields a
            // zero-length array and the method returns null.
            if (0 < strNumbers.length) {
                List<Long> returnList = new ArrayList<>();
                for (int i = 0; i < strNumbers.length; i++) {
                    returnList.add(Long.parseLong(strNumbers[i]));
                }
                return returnList;
            }
        }

        return null;
    }

    /**
     * Departure and destination versions use separate keys, and -1 means no version has been
     * stored for that direction.
     */
    public int getDongDataVersion(boolean bDepart) {
        String strKey = (bDepart) ? "donglist_data_version" : "donglist_dest_data_version";
        return PreferenceUtil.instance(mContext).get(strKey, -1);
    }

    public void setDongDataVersion(int nVersion, boolean bDepart) {
        String strKey = (bDepart) ? "donglist_data_version" : "donglist_dest_data_version";
        PreferenceUtil.instance(mContext).put(strKey, nVersion);
    }

    /**
     * Returns the cached value when it is non-empty. Otherwise it reads storage and caches
     * whatever comes back, so a missing or empty value is read from storage again on the next
     * call.
     */
    public String getAllFilterAddress(boolean bDepart) {
        if (bDepart) {
            if (StringUtils.isNotEmpty(mStrDepartFilterAll))
                return mStrDepartFilterAll;

            mStrDepartFilterAll = PreferenceUtil.instance(mContext).get("order_filter_addr_all");
            return mStrDepartFilterAll;
        }

        if (StringUtils.isNotEmpty(mStrDestFilterAll))
            return mStrDestFilterAll;

        mStrDestFilterAll = PreferenceUtil.instance(mContext).get("order_filter_addr_dest_all");
        return mStrDestFilterAll;
    }

    /**
     * Writes the memory cache and then storage, so the next getter for the same direction returns
     * this value without a storage read.
     */
    public void setAllFilterAddress(String strFilterAddr, boolean bDepart) {
        if (bDepart) {
            mStrDepartFilterAll = strFilterAddr;
        } else {
            mStrDestFilterAll = strFilterAddr;
        }

        String strKey = (bDepart) ? "order_filter_addr_all" : "order_filter_addr_dest_all";
        PreferenceUtil.instance(mContext).put(strKey, strFilterAddr);
    }

    /**
     * Same cache-then-storage lookup as getAllFilterAddress, applied to the first slot.
     */
    public String getFirstFilterAddress(boolean bDepart) {
        if (bDepart) {
            if (StringUtils.isNotEmpty(mStrDepartFilter1))
                return mStrDepartFilter1;

            mStrDepartFilter1 = PreferenceUtil.instance(mContext).get("order_filter_addr_1st");
            return mStrDepartFilter1;
        }

        if (StringUtils.isNotEmpty(mStrDestFilter1))
            return mStrDestFilter1;

        mStrDestFilter1 = PreferenceUtil.instance(mContext).get("order_filter_addr_dest_1st");
        return mStrDestFilter1;
    }

    public void setFirstFilterAddress(String strFilterAddr, boolean bDepart) {
        if (bDepart) {
            mStrDepartFilter1 = strFilterAddr;
        } else {
            mStrDestFilter1 = strFilterAddr;
        }

        String strKey = (bDepart) ? "order_filter_addr_1st" : "order_filter_addr_dest_1st";
        PreferenceUtil.instance(mContext).put(strKey, strFilterAddr);
    }

    /**
     * Same lookup for the second slot, with separate keys for each direction.
     */
    public String getSecondFilterAddress(boolean bDepart) {
        if (bDepart) {
            if (StringUtils.isNotEmpty(mStrDepartFilter2))
                return mStrDepartFilter2;

            mStrDepartFilter2 = PreferenceUtil.instance(mContext).get("order_filter_addr_2nd");
            return mStrDepartFilter2;
        }

        if (StringUtils.isNotEmpty(mStrDestFilter2))
            return mStrDestFilter2;

        mStrDestFilter2 = PreferenceUtil.instance(mContext).get("order_filter_addr_dest_2nd");
        return mStrDestFilter2;
    }

    public void setSecondFilterAddress(String strFilterAddr, boolean bDepart) {
        if (bDepart) {
            mStrDepartFilter2 = strFilterAddr;
        } else {
            mStrDestFilter2 = strFilterAddr;
        }

        String strKey = (bDepart) ? "order_filter_addr_2nd" : "order_filter_addr_dest_2nd";
        PreferenceUtil.instance(mContext).put(strKey, strFilterAddr);
    }

    /**
     * Same lookup for the third slot.
     */
    public String getThirdFilterAddress(boolean bDepart) {
        if (bDepart) {
            if (StringUtils.isNotEmpty(mStrDepartFilter3))
                return mStrDepartFilter3;

            mStrDepartFilter3 = PreferenceUtil.instance(mContext).get("order_filter_addr_3rd");
            return mStrDepartFilter3;
        }

        if (StringUtils.isNotEmpty(mStrDestFilter3))
            return mStrDestFilter3;

        mStrDestFilter3 = PreferenceUtil.instance(mContext).get("order_filter_addr_dest_3rd");
        return mStrDestFilter3;

    }

    public void setThirdFilterAddress(String strFilterAddr, boolean bDepart) {
        if (bDepart) {
            mStrDepartFilter3 = strFilterAddr;
        } else {
            mStrDestFilter3 = strFilterAddr;
        }

        String strKey = (bDepart) ? "order_filter_addr_3rd" : "order_filter_addr_dest_3rd";
        PreferenceUtil.instance(mContext).put(strKey, strFilterAddr);
    }

    /**
     * Enable flags are stored as int 1 or 0 rather than as booleans, and the setters here write
     * only those two values.
     */
    public boolean isUsedFirstFilterAddress(boolean bDepart) {
        String strKey = (bDepart) ? "enable_order_filter_1st" : "enable_order_filter_dest_1st";
        int nValue = PreferenceUtil.instance(mContext).get(strKey, 0);
        return nValue > 0;
    }

    public void setUsedFirstFilterAddress(boolean bUsed, boolean bDepart) {
        String strKey = (bDepart) ? "enable_order_filter_1st" : "enable_order_filter_dest_1st";
        PreferenceUtil.instance(mContext).put(strKey, (bUsed ? 1 : 0));
    }

    public boolean isUsedSecondFilterAddress(boolean bDepart) {
        String strKey = (bDepart) ? "enable_order_filter_2nd" : "enable_order_filter_dest_2nd";
        int nValue = PreferenceUtil.instance(mContext).get(strKey, 0);
        return nValue != 0;
    }

    public void setUsedSecondFilterAddress(boolean bUsed, boolean bDepart) {
        String strKey = (bDepart) ? "enable_order_filter_2nd" : "enable_order_filter_dest_2nd";
        PreferenceUtil.instance(mContext).put(strKey, (bUsed) ? 1 : 0);
    }

    public boolean isUsedThirdFilterAddress(boolean bDepart) {
        String strKey = (bDepart) ? "enable_order_filter_3rd" : "enable_order_filter_dest_3rd";
        int nValue = PreferenceUtil.instance(mContext).get(strKey, 0);
        return nValue != 0;
    }

    public void setUsedThirdFilterAddress(boolean bUsed, boolean bDepart) {
        String strKey = (bDepart) ? "enable_order_filter_3rd" : "enable_order_filter_dest_3rd";
        PreferenceUtil.instance(mContext).put(strKey, (bUsed ? 1 : 0));
    }

    /**
     * The per-slot "all checked" flags use the same 1/0 int encoding, with a separate key for each
     * direction.
     */
    public boolean isAllCheckedLocalFristFilter(boolean bDepart) {
        String strKey = (bDepart) ? "all_checked_order_filter_1st" : "all_checked_order_filter_dest_1st";
        int nValue = PreferenceUtil.instance(mContext).get(strKey, 0);
        return (nValue != 0);
    }

    public void setAllCheckedLocalFristFilter(boolean bAllChecked, boolean bDepart) {
        String strKey = (bDepart) ? "all_checked_order_filter_1st" : "all_checked_order_filter_dest_1st";
        PreferenceUtil.instance(mContext).put(strKey, (bAllChecked) ? 1 : 0);
    }

    public boolean isAllCheckedLocalSecondFilter(boolean bDepart) {
        String strKey = (bDepart) ? "all_checked_order_filter_2nd" : "all_checked_order_filter_dest_2nd";
        int nValue = PreferenceUtil.instance(mContext).get(strKey, 0);
        return (nValue != 0);
    }

    public void setAllCheckedLocalSecondFilter(boolean bAllChecked, boolean bDepart) {
        String strKey = (bDepart) ? "all_checked_order_filter_2nd" : "all_checked_order_filter_dest_2nd";
        PreferenceUtil.instance(mContext).put(strKey, (bAllChecked) ? 1 : 0);
    }

    public boolean isAllCheckedLocalThirdFilter(boolean bDepart) {
        String strKey = (bDepart) ? "all_checked_order_filter_3rd" : "all_checked_order_filter_dest_3rd";
        int nValue = PreferenceUtil.instance(mContext).get(strKey, 0);
        return (nValue != 0);
    }

    public void setAllCheckedLocalThirdFilter(boolean bAllChecked, boolean bDepart) {
        String strKey = (bDepart) ? "all_checked_order_filter_3rd" : "all_checked_order_filter_dest_3rd";
        PreferenceUtil.instance(mContext).put(strKey, (bAllChecked) ? 1 : 0);
    }

    /**
     * Terms text, app version and version-check date are plain strings and have no default value
     * given.
     */
    public String getTerm() {
        return PreferenceUtil.instance(mContext).get("term");
    }

    public void setTerm(String value) {
        PreferenceUtil.instance(mContext).put("term", value);
    }

    public String getAppVersion() {
        return PreferenceUtil.instance(mContext).get("app_version");
    }

    public void setAppVersion(String strVersion) {
        PreferenceUtil.instance(mContext).put("app_version", strVersion);
    }

    public String getAppVersionCheckedDate() {
        return PreferenceUtil.instance(mContext).get("app_version_checked_date");
    }

    public void setAppVersionCheckedDate(String strDate) {
        PreferenceUtil.instance(mContext).put("app_version_checked_date", strDate);
    }

    /**
     * Stored as an int. isUseFilterList treats a missing key as 1, so list filtering stays on
     * until it is explicitly turned off.
     */
    public void setUseFilterList(boolean bUse) {
        PreferenceUtil.instance(mContext).put("use_filter_list", (bUse) ? 1 : 0);
    }

    public boolean isUseFilterList() {
        return PreferenceUtil.instance(mContext).get("use_filter_list", 1) > 0;
    }

    /**
     * Returns false when value is null or the write fails; the file is chosen by direction.
     */
    public boolean setOrderLocalInfo(OrderLocalInfo value, boolean bDepart) {
        String strPath = (bDepart) ? LOCAL_INFO_DEPART_FILE_PATH : LOCAL_INFO_DEST_FILE_PATH;
        return saveLocalInfo(value, strPath);
    }

    /**
     * Returns null when the file is missing or unreadable, or when it holds something other than
     * an OrderLocalInfo.
     */
    public OrderLocalInfo getOrderLocalInfo(boolean bDepart) {
        String strPath = (bDepart) ? LOCAL_INFO_DEPART_FILE_PATH : LOCAL_INFO_DEST_FILE_PATH;
        return loadLocalInfo(strPath);
    }

    /**
     * Each direction keeps its own date key.
     */
    public String getCheckLocalInfoDate(boolean bDepart) {
        String strKey = (bDepart) ? "uddate_local_info_date" : "uddate_local_info_date_dest";
        return PreferenceUtil.instance(mContext).get(strKey);
    }

    public void setCheckLocalInfoDate(String strDate, boolean bDepart) {
        String strKey = (bDepart) ? "uddate_local_info_date" : "uddate_local_info_date_dest";
        PreferenceUtil.instance(mContext).put(strKey, strDate);
    }

    /**
     * Deletes any previous file before writing, so a failure during serialization leaves no stored
     * copy and a later load returns null. OrderLocalInfo and everything it references must be
     * Serializable, or writeObject throws and this method returns false.
     */
    private boolean saveLocalInfo(OrderLocalInfo object, String strPath) {
        if (object == null)
            return false;
        if (StringUtils.isEmpty(strPath))
            return false;

        File f = new File(mContext.getFilesDir(), strPath);
        if (f.exists())
            f.delete();

        try {
            // On success both streams are closed and true is returned. On any exception the stack
            // trace is printed and false is returned.
            FileOutputStream fileOutput = mContext.openFileOutput(strPath, Context.MODE_PRIVATE);
            ObjectOutputStream objStream = new ObjectOutputStream(fileOutput);
            objStream.writeObject(object);
            objStream.close();
            fileOutput.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Checks that the file exists first, so a missing file returns null without opening any
     * stream.
     */
    private OrderLocalInfo loadLocalInfo(String strPath) {
        if (StringUtils.isEmpty(strPath))
            return null;

        File f = new File(mContext.getFilesDir(), strPath);
        if (!f.exists())
            return null;

        FileInputStream fileInput = null;
        try {
            fileInput = mContext.openFileInput(strPath);
            ObjectInputStream objStream = new ObjectInputStream(fileInput);
            // The cast throws ClassCastException if the file holds another type. The catch turns
            // that, like any I/O or class-loading error, into null.
            OrderLocalInfo retObj = (OrderLocalInfo) objStream.readObject();
            objStream.close();
            fileInput.close();
            return retObj;
        } catch (Exception e) {
            // Closes the raw input quietly and ignores any close error, so the method still
            // returns null.
            try {
                if (fileInput != null)
                    fileInput.close();
            } catch (Exception closeError) {
            }
            return null;
        }
    }

    public int getGpsIntervalTime() {
        // Falls back to Common.DEFAULT_GPS_INTERVAL_TIME when never set.
        return PreferenceUtil.instance(mContext).get("gps_interval_time", Common.DEFAULT_GPS_INTERVAL_TIME);
    }

    public void setGpsIntervalTime(int intervalTime) {
        PreferenceUtil.instance(mContext).put("gps_interval_time", intervalTime);
    }

    public int getGpsAccuracyMode() {
        // Falls back to Common.GpsMode.LOW_BETTERY when never set.
        return PreferenceUtil.instance(mContext).get("gps_accuracy_mode", Common.GpsMode.LOW_BETTERY);
    }

    public void setGpsAccuracyMode(int nAccuracy) {
        PreferenceUtil.instance(mContext).put("gps_accuracy_mode", nAccuracy);
    }

    public void setAssignedDriver(boolean bAssignedDriver) {
        PreferenceUtil.instance(mContext).put("is_assigned_driver", bAssignedDriver);
    }

    public boolean isAssignedDriver() {
        // Defaults to true, so the driver counts as assigned until false is stored.
        return PreferenceUtil.instance(mContext).get("is_assigned_driver", true);
    }

    public void setAcceptPointCheckTime(long value) {
        PreferenceUtil.instance(mContext).put("check_accept_point_time", value);
    }

    public long getAcceptPointCheckTime() {
        // Returns 0 until a check time has been stored.
        return PreferenceUtil.instance(mContext).get("check_accept_point_time", 0L);
    }

    public String getDaumApiKeys() {
        return PreferenceUtil.instance(mContext).get("daum_api_key_list");
    }

    public void setDaumApiKeys(String strKeys) {
        PreferenceUtil.instance(mContext).put("daum_api_key_list", strKeys);
    }

    public void setErrorLogCheckDate(String strDate) {
        PreferenceUtil.instance(mContext).put("exception_check_date", strDate);
    }

    public String getErrorLogCheckDate() {
        return PreferenceUtil.instance(mContext).get("exception_check_date");
    }

    public void setTermVersion(String strVersion) {
        PreferenceUtil.instance(mContext).put("user_term_version", strVersion);
    }

    public String getTermVersion() {
        return PreferenceUtil.instance(mContext).get("user_term_version");
    }

    public void setNewTermVersion(String strVersion) {
        PreferenceUtil.instance(mContext).put("user_term_new_version", strVersion);
    }

    public String getNewTermVersion() {
        return PreferenceUtil.instance(mContext).get("user_term_new_version");
    }

    public void setLightCenterCallNumber(String value) {
        PreferenceUtil.instance(mContext).put("light_center_call_number", value);
    }

    public String getLightCenterCallNumber() {
        // Falls back to "0000-0000" when no number is stored, whereas getLogitemCenterCallNumber
        // passes no explicit default.
        return PreferenceUtil.instance(mContext).get("light_center_call_number", "0000-0000");
    }

    public void setLogitemCenterCallNumber(String value) {
        PreferenceUtil.instance(mContext).put("logitem_center_call_number", value);
    }

    public String getLogitemCenterCallNumber() {
        return PreferenceUtil.instance(mContext).get("logitem_center_call_number");
    }

    public void setAssignRejectTime(int value) {
        PreferenceUtil.instance(mContext).put("assign_reject_time", value);
    }

    public int getAssignRejectTime() {
        // Defaults to 30 when never set.
        return PreferenceUtil.instance(mContext).get("assign_reject_time", 30);
    }

    /**
     * Each notice id gets its own key made by appending the id to "notice"; for example, id 42
     * reads the key "notice42". An id with no stored date returns an empty string.
     */
    public String getNoticeDate(long value) {
        return PreferenceUtil.instance(mContext).get("notice" + value, "");
    }

    public void setNoticeDate(long value, String strDate) {
        PreferenceUtil.instance(mContext).put("notice" + value, strDate);
    }

    /**
     * The safety agreement defaults to false, so it reads as unchecked until it is stored.
     */
    public boolean isCheckedSafetyDelviery() {
        return PreferenceUtil.instance(mContext).get("agree_safe_goods", false);
    }

    public void setCheckedSafetyDelviery(boolean isChecked) {
        PreferenceUtil.instance(mContext).put("agree_safe_goods", isChecked);
    }

    public String getRedId() {
        return PreferenceUtil.instance(mContext).get("property_reg_id");
    }

    public void setRedId(String strRegId) {
        PreferenceUtil.instance(mContext).put("property_reg_id", strRegId);
    }

    public boolean isShowOrderPopup() {
        // Defaults to true, so the order popup shows until it is disabled.
        return PreferenceUtil.instance(mContext).get("show_order_popup", true);
    }

    public void setShowOrderPopup(boolean isShowPopup) {
        PreferenceUtil.instance(mContext).put("show_order_popup", isShowPopup);
    }
}
