/*
 * Builds and sends analytics reports for two event kinds: activation (type 1) and role login (type
 * 4). report parses the caller's JSON, adds shared fields from buildCommonParams, merges device
 * fields into the "extend" entry, serializes everything with Gson and passes it to sendReport.
 * sendReport posts on a lazily created thread pool and retries empty responses. For activation it
 * also records the outcome in preferences. Failures are caught and printed, not thrown to the
 * caller.
 */
package com.pritatix.jbz.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pritatix.jbz.AppConfig;
import com.pritatix.sdk.SocketHelper;
import com.pritatix.sdk.codec.StringCodec;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class LogMonitor {
    /**
     * Created on the first send and then reused. It has no core threads, a SynchronousQueue and no
     * practical thread limit, so each task gets an idle or new thread. Idle threads end after 60
     * seconds.
     */
    private static ThreadPoolExecutor executor;

    /**
     * Synchronized, so reports are built one at a time, while the network work runs later on the
     * pool. A non-numeric eventType or malformed param JSON ends in the catch, and nothing is
     * sent.
     */
    public static synchronized void report(final Activity activity, String eventType,String param){
        String path="";
        Map<String,Object> map=new HashMap<>();
        Logger.logMessage(AppConfig.logTag,"logMonitor 上报param = "+param);
        try {
            JSONObject jsonObject;
            if(TextUtils.isEmpty(param)){
                jsonObject=new JSONObject();
            }else {
                jsonObject=new JSONObject(param);
            }
            int type=Integer.parseInt(eventType);
            // Any type other than 1 or 4 leaves path as "" and the map empty. Only the extend
            // entry is then posted, to the bare host.
            switch (type){
                case 1://激活上报
                    path="/api/mg_log!addMgActivateLog.action";
                    // 公共参数
                    map = buildCommonParams(activity,"jbz");
                    break;
                    //角色上报
                case 4:
                    path="/api/mg_log!addMgLoginLog.action";
                    // The channel id is prefixed to userId, so channel 12 and user "abc" give
                    // "12abc". If the meta-data read fails, the prefix is "-1".
                    String accountName=String.valueOf(DeviceInfo.getMetaDataInt(activity, "jbz_channel_id")) +jsonObject.optString("userId");
                    // 公共参数
                    map = buildCommonParams(activity,accountName);
                    map.put("accountName", StringCodec.encodeAccount(accountName));
                    map.put("loginMode", "1");
                    map.put("loginType", "1");
                    map.put("newAccount", "2");
                    map.put("creditAccount", "2");
                    map.put("timeUsed", "0");
                    map.put("roleName", jsonObject.optString("roleName"));
                    map.put("roleId", jsonObject.optString("roleId"));
                    map.put("serverName", jsonObject.optString("serverName"));
                    map.put("serverId", jsonObject.optString("serverId"));
                    break;
            }
            //扩展参数
            map.put("extend", jsonObject.optString("extend"));
            // An absent extend gives "", for which Gson returns null; the next line replaces that
            // with an empty map. Extend text that is not a JSON object throws and aborts the
            // report.
            Map<String, String> extendMap = new Gson().fromJson(jsonObject.optString("extend"),Map.class);
            extendMap = extendMap == null ? new HashMap<String,String>():extendMap;
            String androidId = DeviceInfo.getAndroidId(activity);
            extendMap.put("oaid","");
            extendMap.put("androidId", StringCodec.encode(androidId));
            extendMap.put("encode","1");
            extendMap.put("package_name",activity.getPackageName());
            extendMap.put("brand",DeviceInfo.getManufacturer());
            if(type==1){
                extendMap.put("sdkVer",getAppVersionName(activity));
                extendMap.put("cpu_abi",DeviceInfo.getCpuAbi());
            }
            // Replaces the extend entry set above with the merged map, serialized as a JSON string
            // nested as text inside the outer JSON.
            map.put("extend", new Gson().toJson(extendMap));
            param=new Gson().toJson(map);
            // 3 retries allow at most four POST attempts.
            sendReport(activity,AppConfig.logMonitorHost+path,param,type,3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private static Map<String,Object> buildCommonParams(Context context,String accountName){
        Map<String,Object> map=new HashMap<>();
        String date= DateUtils.formatDate(new Date(),"yyyy-MM-dd HH:mm:ss");
        String channel= String.valueOf(DeviceInfo.getMetaDataInt(context, "jbz_channel_id"));
        // The sign is an MD5 over the account name, SocketHelper.G2() and the same date string
        // sent as createDate.
        String sign= Md5Utils.md5(accountName + SocketHelper.G2()+date);
        map.put("createDate",date);
        map.put("gameType", 1);
        map.put("gameCode", "jbz");//运营项目编码
        map.put("sign", sign);
        map.put("channel", channel);//渠道id
        map.put("clientVer", getAppVersionName(context));
        map.put("media","");
        String osVer=DeviceInfo.getOsVersion();
        String terminInfo= DeviceInfo.getModel();
        String imei=DeviceInfo.getImei(context);
        String uuid=DeviceInfo.getDeviceUuid(context);
        map.put("osVer", StringCodec.encode(osVer));
        map.put("terminInfo", StringCodec.encode(terminInfo));
        map.put("imei", StringCodec.encode(imei));
        map.put("mac", StringCodec.encode(uuid));
        return map;
    }
    /**
     * 获取应用的 versionName
     * @param context context
     * @return versionName
     */
    public static String getAppVersionName(Context context) {
        // Returns null when the package lookup fails.
        String versionName = null;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }
    /**
     * Each attempt is its own pool task. An empty response resubmits at once with one retry fewer,
     * with no delay.
     */
    private static void sendReport(final Activity activity, final String url, final String param, final int type,final int retries){
        if(executor==null){
            executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
                    60, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>());
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String response= HttpRequest.post(url, "params="+param);
                    if(TextUtils.isEmpty(response)){
                        if(retries<1){//重试次数用完仍失败，就放弃
                            Logger.logMessage(AppConfig.logTag,"logMonitor report fail network abnormal !  ");
                            if (type == 1) {
                                SharedPrefsHelper.putPref(activity,"activate_report_file","activate_reported_type",2);
                            }
                        }else {
                            sendReport(activity,url,param,type,retries-1);
                        }
                    }else {
                        // A non-empty response must be a JSON object with a status field.
                        // Otherwise the exception skips the activation flag below. A status other
                        // than "success" is only logged, and the flag is still written.
                        JSONObject jsonObject=new JSONObject(response);
                        if("success".equals(jsonObject.getString("status"))){
                            Logger.logMessage(AppConfig.logTag,"logMonitor report success");
                        }else {
                            Logger.logMessage(AppConfig.logTag,"logMonitor report fail "+jsonObject.getString("message"));
                        }
                        if (type == 1) {
                            SharedPrefsHelper.putPref(activity,"activate_report_file","activate_reported_type",2);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
}
