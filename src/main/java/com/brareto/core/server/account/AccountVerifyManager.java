/*
 * Keeps a server-issued virtual code and per-day register and login records on the device. Each
 * value is copied into up to three places: SharedPreferences through PreferenceUtil, a
 * dot-prefixed file under /sdcard/Android whose name is an MD5 hash, and Settings.System. Writes
 * go to preferences every time, and to the file and Settings only when the matching permission is
 * granted. Reads try preferences first, then the file, then Settings, and return the first
 * non-empty value. Register records are a day followed by a count. Login records are '='-joined
 * codes ending with the day. Readers ignore both once the day differs from TimeUtil.nowDay.
 */
package com.brareto.core.server.account;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;

import com.brareto.core.common.bean.CheatEntity;
import com.brareto.core.interfaces.UnionCallBack;
import com.brareto.core.utils.BCallback;
import com.brareto.core.utils.BHttpUtil;
import com.brareto.core.utils.EncryptUtil;
import com.brareto.core.utils.FileUtil;
import com.brareto.core.utils.LogUtil;
import com.brareto.core.utils.PreferenceUtil;
import com.brareto.core.utils.TimeUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountVerifyManager {
    private static final String TAG = AccountVerifyManager.class.getName();
    /**
     * 虚拟码
     */
    private static final String SAVE_VIRTUAL_CODE_FILE_NAME = "bgconfig";
    /**
     * Serves as both the preference key and the Settings.System key for the virtual code, with no
     * package suffix in either place.
     */
    private static final String VIRTUAL_CODE_KEY = "sdk_virtual_code_key_";
    /**
     * 注册 定义存储key值
     */
    private static final String SAVE_REGISTER_FILE_NAME = "bgregister";
    /**
     * Used bare as the preference key; for Settings.System the package name is appended, so each
     * app gets its own entry in the device-wide table.
     */
    public static final String REGISTER_KEY = "sdk_register_key_";
    /**
     * 登录 定义存储key值
     */
    private static final String SAVE_LOGIN_FILE_NAME = "bglogin";
    /**
     * Same scheme as REGISTER_KEY: bare in preferences, package name appended in Settings.System.
     */
    public static final String LOGIN_KEY = "sdk_login_key_";
    /**
     * 注册次数 登录次数
     */
    public static final String REGISTER_TIMES_KEY = "register_times";
    public static final String LOGIN_TIMES_KEY = "login_times";

    //保存在sd卡
    private final static String SAVE_VIRTUAL_CODE_SDCARD_PATH = "/sdcard/Android/."
            + EncryptUtil.md5(SAVE_VIRTUAL_CODE_FILE_NAME);

    //保存在sd卡
    private final static String SAVE_REGISTER_SDCARD_PATH = "/sdcard/Android/";

    //保存在sd卡
    private final static String SAVE_LOGIN_SDCARD_PATH = "/sdcard/Android/";

    //校验是否通过 默认不通过
    private static boolean isPass = false;

    /**
     * 从服务器获取虚拟码
     *
     * @param context
     * @param callBack
     */
    public static void requestVirtualCode(final Context context, final UnionCallBack<CheatEntity> callBack) {
        // No fields are put in the parameter map here.
        Map<String, Object> sParams = new HashMap<>();
        BHttpUtil.getInstance().post("https://account-server.example/v1/OauthNew/virtualCode", sParams, new BCallback() {

            @Override
            public void onResponse(String sBody) {
                LogUtil.d(TAG + " " + sBody);
                if(!TextUtils.isEmpty(sBody)){

                    try {
                        JSONObject jsonObject = new JSONObject(sBody);
                        // optInt yields 0 when "ret" is absent, which sends the reply to onFailure
                        // with a possibly empty msg.
                        int ret = jsonObject.optInt("ret");
                        String msg = jsonObject.optString("msg");
                        if(ret == 1) {
                            JSONObject contentJson = jsonObject.optJSONObject("content");
                            if (contentJson != null) {
                                CheatEntity cheatEntity = new CheatEntity();
                                cheatEntity.virtualCode = contentJson.optString("virtual_code");
                                cheatEntity.registerTimes = contentJson.optString("register_times");
                                cheatEntity.loginTimes = contentJson.optString("login_times");

                                // The callback fires before anything is saved, so a getVirtualCode
                                // call made inside it still returns the previously stored code.
                                callBack.onSuccess(cheatEntity);

                                if (cheatEntity != null && !TextUtils.isEmpty(cheatEntity.virtualCode)) {
                                    //保存数据
                                    saveVirtualCode(context,cheatEntity.virtualCode);
                                    //注册登陆次数不存ＳＤ卡
                                    PreferenceUtil.putInt(context,REGISTER_TIMES_KEY,Integer.parseInt(cheatEntity.registerTimes));
                                    PreferenceUtil.putInt(context,LOGIN_TIMES_KEY,Integer.parseInt(cheatEntity.loginTimes));
                                }
                            }
                        }else{
                            callBack.onFailure(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBack.onFailure("数据异常");
                    } catch (NumberFormatException e) {
                        //注册登陆次数不是数字时不保存
                        e.printStackTrace();
                    }
                }else{
                    callBack.onFailure("数据异常");
                }
            }

            @Override
            public void onFailure(IOException e) {
                LogUtil.d(TAG + " onFailure");
                callBack.onFailure("网络异常");
            }
        });
    }

    /**
     * 保存服务器下发的虚拟码
     *
     * sharedpreference  setting  sd ka
     * @param context
     * @param virtualCode
     */
    public static void saveVirtualCode(Context context, String virtualCode) {
        // With a null context nothing is written to any of the three stores.
        if (context != null) {
            try {
                if (PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED) {
                    Settings.System.putString(context.getContentResolver(), VIRTUAL_CODE_KEY, virtualCode);
                }
            }catch (Exception e){
                //some ROM  will occur Permission Denied
            }

            // Preferences are written regardless of permissions, so they are the one copy always
            // attempted.
            PreferenceUtil.putString(context,VIRTUAL_CODE_KEY,virtualCode);
            // The SD card copy goes to a fixed path shared by every package, unlike the
            // per-package register and login files.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                FileUtil.saveInfoInFile(SAVE_VIRTUAL_CODE_SDCARD_PATH, virtualCode);
            }
        }
    }


    /**
     * 验证通过 全作用域可见
     *
     * @return
     */
    public static boolean isVerifyPass() {
        return isPass;
    }

    public static void setVerifyPass(boolean verifyPass) {
        isPass = verifyPass;
    }

    /**
     * 获取虚拟码 依次查找SharedPreference、SD卡、setting
     *
     * @param context
     * @return
     */
    public static String getVirtualCode(final Context context) {
        // Returns the preference copy as soon as it is non-empty, so the file and Settings copies
        // are read only when preferences have been cleared.
        String virtualCode = PreferenceUtil.getString(context,VIRTUAL_CODE_KEY);
        if (!TextUtils.isEmpty(virtualCode)) {
            return virtualCode;
        }
        //没有存储第三方SD卡里面查找
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            virtualCode = FileUtil.readSaveFileStr(SAVE_VIRTUAL_CODE_SDCARD_PATH);
            if (!TextUtils.isEmpty(virtualCode)) {
                return virtualCode;
            }
        }

        try {
            //如果没找到则去setting里面找
            if (PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED) {
                LogUtil.d("virtual setting");
                virtualCode = Settings.System.getString(context.getContentResolver(), VIRTUAL_CODE_KEY);
                if (!TextUtils.isEmpty(virtualCode)) {
                    return virtualCode;
                }
            }
        }catch (Exception e){
            //some ROM  will occur Permission Denied
        }

        // Returns an empty string rather than null when no store holds a code.
        return "";
    }


    /**
     * 每天注册数据
     * 格式 年月日+次数
     *
     * @param context
     */
    public static void saveRegisterTimes(Context context, String virtualStr) {
        // Computes the new record before writing: if today's stored record is D + "2", where D is
        // TimeUtil.nowDay(), this writes D + "3". A record from another day counts as 0, giving D
        // + "1".
        if (context != null) {
            //每个渠道 每一天保存的key registerstr
            int times = getCurrentRegisterTimes(context);
            times = times + 1;
            String registerStr = TimeUtil.nowDay() + times;
            try {
                  /** setting里面存一份**/
                if (PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED) {
                      LogUtil.d("virtual setting");
                      // The Settings key includes the package name, matching what
                      // getLastRegisterStr reads back.
                      Settings.System.putString(context.getContentResolver(), REGISTER_KEY + context.getPackageName(), registerStr);
                  }
            }catch (Exception e){
                //some ROM  will occur Permission Denied
            }
            PreferenceUtil.putString(context,REGISTER_KEY,registerStr);
            /**SDCARD里面存一份**/
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // The file name is derived the same way in getLastRegisterStr, so both must change
                // together.
                FileUtil.saveInfoInFile(SAVE_REGISTER_SDCARD_PATH + "." + EncryptUtil.md5(SAVE_REGISTER_FILE_NAME + context.getPackageName()), registerStr);
            }
        }
    }

    /**
     * 保存今日登录账号
     * 保存格式 account=account=...=日期
     *
     * @param context
     */
    public static void saveLoginAccount(Context context, String virtualStr) {
        if (context != null) {
            //非今日的记录不保留
            String oldLoginStr = getLastLoginStr(context);
            StringBuilder account = new StringBuilder();
            LogUtil.d("登录旧串 = " + oldLoginStr);
            //今日已保存的账号
            Set<String> set = getLastLoginAcount(context);
            /** 将今日的项加入列表 **/
            set.add(virtualStr);
            /** 拼接成=分隔的串 **/
            Iterator<String> iterator = set.iterator();
            //获取每一个登录信息
            while (iterator.hasNext()) {
                String virtualCode = iterator.next();
                account.append(virtualCode + "=");
            }

            //当前登录时间戳加入
            account.append(TimeUtil.nowDay());
            LogUtil.d("登录本次保存 = " + account.toString());
                /**setting 里面保存一份**/
            try {
                if (PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED) {
                    LogUtil.d("virtual setting");
                    Settings.System.putString(context.getContentResolver(), LOGIN_KEY + context.getPackageName(), account.toString());
                }
            }catch(Exception e){
                //处理一些rom会将你的setting.putstring当作写入设置导致fc
            }
            PreferenceUtil.putString(context,LOGIN_KEY,account.toString());

            /**sdcard中保留一份**/
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                FileUtil.saveInfoInFile(SAVE_LOGIN_SDCARD_PATH + "." + EncryptUtil.md5(SAVE_LOGIN_FILE_NAME + context.getPackageName()), account.toString());
            }
        }
    }

    //获取最近一次的注册串
    public static String getLastRegisterStr(Context context) {
        // Falls back to the per-package SD file when the preference copy is empty.
        String oldRegisterStr = PreferenceUtil.getString(context,REGISTER_KEY);
        if (TextUtils.isEmpty(oldRegisterStr)) {
            oldRegisterStr = FileUtil.readSaveFileStr(SAVE_REGISTER_SDCARD_PATH + "." + EncryptUtil.md5(SAVE_REGISTER_FILE_NAME + context.getPackageName()));
        }

        if (oldRegisterStr.isEmpty()) {
            try {
                if (PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED) {
                    LogUtil.d("register setting");
                    // Settings.System.getString returns null for an absent key, so this method can
                    // return null. Callers in this class test the result with TextUtils.isEmpty,
                    // which accepts null.
                    oldRegisterStr = Settings.System.getString(context.getContentResolver(), REGISTER_KEY + context.getPackageName());
                }
            }catch (Exception e){
                //some ROM  will occur Permission Denied
            }
        }
        return oldRegisterStr;
    }

    //获取最近一次的登录串 看sharepreference sd setting
    public static String getLastLoginStr(Context context) {
        String oldLoginStr = PreferenceUtil.getString(context,LOGIN_KEY);
        if (TextUtils.isEmpty(oldLoginStr)) {
            oldLoginStr = FileUtil.readSaveFileStr(SAVE_LOGIN_SDCARD_PATH + "." + EncryptUtil.md5(SAVE_LOGIN_FILE_NAME + context.getPackageName()));
        }

        if (oldLoginStr.isEmpty()) {
            try {
                if (PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED) {
                    LogUtil.d("register setting");
                    // Same lookup chain as getLastRegisterStr, using the login key and login file
                    // instead.
                    oldLoginStr = Settings.System.getString(context.getContentResolver(), LOGIN_KEY + context.getPackageName());
                }
            }catch (Exception e){
                //some ROM  will occur Permission Denied
            }
        }
        return oldLoginStr;
    }

    /**
     * 获取今日已登录的账号
     * 以=切分 最后一项为日期
     *
     * @param context
     * @return
     */
    public static Set<String> getLastLoginAcount(Context context) {
        Set<String> set = new HashSet<String>();
        String oldLoginStr = getLastLoginStr(context);
        if (TextUtils.isEmpty(oldLoginStr)) {
            return set;
        }

        // Takes the text after the last '=' as the day. With no '=' present, lastIndexOf gives -1
        // and the whole string is taken.
        String lastLoginTime = !TextUtils.isEmpty(oldLoginStr)?oldLoginStr.substring(oldLoginStr.lastIndexOf("=") + 1):"";

        LogUtil.d("登录旧串 = " + oldLoginStr + "上次保存的时间戳 = " + lastLoginTime);
        //获取上次保存的登录串正常保存,且为今日
        if (!TextUtils.isEmpty(oldLoginStr)) {
            // A record from any other day yields an empty set, so the daily account list starts
            // fresh each day.
            if (TimeUtil.nowDay().equals(lastLoginTime)) {
                String[] args = oldLoginStr.split("=");
                // Stops one short of the end to skip the trailing day. For example, "A=B=D" splits
                // into A, B, D and adds only A and B.
                for (int i = 0; i < args.length - 1; i++) {
                    set.add(args[i]);
                }
            }
        }

        return set;
    }

    //统计当前注册次数
    public static int getCurrentRegisterTimes(Context context){
        int times = 0;
        //非今日的注册记录不计数
        String oldRegisterStr = getLastRegisterStr(context);
        LogUtil.d("注册旧串 = "+oldRegisterStr);
        // Treats the first ten characters as the day part written by saveRegisterTimes; everything
        // after them is the count.
        String lastRegisterTime = !TextUtils.isEmpty(oldRegisterStr)?oldRegisterStr.substring(0,10):"";
        LogUtil.d("上次 注册 时间 = "+lastRegisterTime);
        //获取上次保存的注册信息格式
        if(!TextUtils.isEmpty(lastRegisterTime)) {
            if(lastRegisterTime.equals(TimeUtil.nowDay())){
                // For a record D + "3" from today this yields 3; any other day leaves times at 0,
                // so the count restarts daily.
                times = Integer.parseInt(oldRegisterStr.substring(10));
            }
        }
        return times;
    }
}
