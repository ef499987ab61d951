/*
 * Central report dispatcher, used as a singleton once init or initWithListener has run; until then
 * getInstance returns null. Reports are encoded with XorCipher and saved to a local database
 * through ReportDbManager, then either left for ReportSender to flush or uploaded at once by a
 * ReportTask. A HandlerThread-backed Handler flushes the sender when it receives message 48;
 * scheduleFlush posts that message after 60 seconds and flushNow posts it at once. Sources in
 * allowedSources take the GET paths, while all other sources are saved as POST JSON and flushed
 * immediately.
 */
package app.report;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.gamecenter.reportsdk.ReportType;
import com.xiaomi.gamecenter.reportsdk.log.ReportLog;

import java.util.ArrayList;

import app.params.BaseReportInfo;
import app.params.SdkParams;
import app.report2.ReportData;
import app.report2.ReportDbManager;
import app.task.ThreadManager;
import app.task.ThreadPools;
import app.task.XorCipher;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportSdk
{

  public static final String STAGING_URL = "http://staging.example:8101/1px.gif?";

  /**
   * When true, reports from allowed sources are only saved as GET rows and are not uploaded right
   * away.
   */
  public static boolean useGet;

  /**
   * Checked by isAllowedSource with an exact, case-sensitive match.
   */
  public static String[] allowedSources = {
    "bid522",
    "xmsdk",
    "xm_client"
  };
  public static ReportSdk instance;
  public Context context;
  public Handler handler;
  public HandlerThread handlerThread;
  public DeviceInfoProvider listener;
  /**
   * Message code shared by the Handler, flushNow, scheduleFlush and cancelFlush.
   */
  public static int reportMessageWhat = 48;
  /**
   * Delay used by scheduleFlush: 60 * 1000 = 60000 ms.
   */
  public static long reportDelayMillis = 60 * 1000L;
  public ReportSender sender;
  public boolean debug = false;
  public ReportLog reportLog;
  public static final String TAG = "ReportManager";

  /**
   * Static, so database inserts from callers, the handler thread and worker threads all run one at
   * a time.
   */
  public static final Object lock = new Object();

  public ReportSdk(Context ctx) {
    context = ctx;
    //HandlerThread是个自带Looper的线程，新建一个线程，以便后续Handler与他结合
    //所以也可以把他理解成具备Looper的线程，该线程通过Looper不停的接收消息队列中的消息，然后进行处理
    try {
      handlerThread = new HandlerThread("gamecenter_report");
      handlerThread.start();
      /**
       * Handler 在 HandlerThread 的 Looper 上处理消息，收到上报消息后把 sender 里的数据发出去。
       */
      handler = new Handler(handlerThread.getLooper()) {
        @Override
        public void handleMessage(Message msg) {
          super.handleMessage(msg);
          // Flushes through getInstance() rather than this object, and without the immediate flag.
          if (getMessageWhat() == msg.what) {
            flushManager(ReportSdk.getInstance(), false);
          }
        }
      };
    } catch (Throwable e) {
      // If thread setup fails, handler stays null, and flushNow, cancelFlush and scheduleFlush
      // then do nothing.
      e.printStackTrace();
    }
    // 初始化 Db
    ReportDbManager.init(ctx);
    sender = new ReportSender(ctx);
    //记录report log
    reportLog = new ReportLog(ctx, "report.log");
  }

  public ReportLog getReportLog() {
    return reportLog;
  }

  public boolean isDebug() {
    return debug;
  }

  /**
   * Only the first call builds the instance; later calls ignore their context.
   */
  public static void init(Context context)
  {
    if (instance == null)
    {
      instance = new ReportSdk(context);
    }
  }

  /**
   * The listener and the optional flush apply only when this call creates the instance; if init
   * ran first, both are skipped.
   */
  public static void initWithListener(Context context, boolean sendImmediately, DeviceInfoProvider listener) {
    if (instance == null) {
      instance = new ReportSdk(context);
      instance.listener = listener;
      if (sendImmediately) {
        instance.flushSender(false);
      }
    }
  }

  public DeviceInfoProvider getListener() {
    return listener;
  }

  public static int getMessageWhat() {
    return reportMessageWhat;
  }

  public static void flushManager(ReportSdk manager, boolean immediately) {
    manager.flushSender(immediately);
  }

  public void setUseGet(boolean useGet) {
    ReportSdk.useGet = useGet;
  }

  public static ReportSdk getInstance()
  {
    return instance;
  }

  public static final String SDK_VERSION = "report_sdk_1.0.1";

  public static final String POST_URL = "https://data.example/p.do";

  /**
   * setDebug(true) replaces this with STAGING_URL; setDebug(false) does not restore it.
   */
  public static String reportUrl = "https://data.example/1px.gif?";

  public static final int DEFAULT_COUNT = 10;

  public static final int METHOD_GET = 0;

  public static final int METHOD_POST = 1;

  /**
   * Calls the sender directly on the caller's thread, bypassing the Handler.
   */
  public void flush() {
    flushSender(true);
  }

  /**
   * Removing the pending message first leaves a single flush queued, which runs as soon as the
   * handler thread is free.
   */
  public void flushNow() {
    if (handler != null) {
      if (handler.hasMessages(reportMessageWhat)) {
        handler.removeMessages(reportMessageWhat);
      }
      handler.sendEmptyMessage(reportMessageWhat);
    }
  }

  public void cancelFlush() {
    if ((handler != null) && (handler.hasMessages(reportMessageWhat))) {
      handler.removeMessages(reportMessageWhat);
    }
  }

  /**
   * Each call cancels the pending message, so repeated calls keep pushing the flush 60 s further
   * out.
   */
  public void scheduleFlush() {
    if(handler != null){
      if ((handler.hasMessages(reportMessageWhat))) {
        handler.removeMessages(reportMessageWhat);
      }
      //延时 reportDelayMillis 后执行
      handler.sendEmptyMessageDelayed(reportMessageWhat, reportDelayMillis);
    }
  }

  /**
   * With the sender gone, flushSender and the immediate send in saveReport both do nothing.
   */
  public void cancelFlushNow() {
    if (sender != null) {
      sender = null;
    }
  }

  /**
   * Sends the batch as one POST on the "_rr_" queue without saving a local row.
   */
  public void postBatch(ArrayList<String> list) {
    String json = buildBatchJson(list);
    ThreadManager.post("_rr_", new ReportTask(json, METHOD_POST, -1L), 1);
  }

  /**
   * Reads uid, os and app_version from ReportParams and puts each non-empty entry into a "content"
   * array. For example, ["{\"a\":1}", "", "{\"b\":2}"] gives content [{"a":1},{"b":2}]. A
   * malformed entry throws, which ends the loop but keeps the earlier entries, and the partial
   * object is still returned.
   */
  public final String buildBatchJson(ArrayList<String> list) {
    JSONObject object = new JSONObject();
    try {
      object.put("uid", ReportParams.getInstance().uid);
      object.put("os", ReportParams.getInstance().os);
      object.put("app_version", ReportParams.getInstance().appVersion);
      JSONArray array = new JSONArray();
      object.put("content", array);
      for (int i = 0; i < list.size(); i++) {
        if (!TextUtils.isEmpty(list.get(i))) {
          array.put(new JSONObject(list.get(i)));
        }
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
    if (debug) {
      Log.e("report_string_post", object.toString());
    }
    return object.toString();
  }

  public boolean isAllowedSource(String source)
  {
    for (String str : allowedSources)
    {
      if (source.equals(str)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Reverses buildBatchJson by returning each content element as its own JSON string. It returns
   * null for invalid JSON, for a missing or non-array "content", or when any element is not an
   * object.
   */
  public static ArrayList<String> parseContentList(String jsonString) {
    ArrayList<String> contentList = new ArrayList<String>();
    try {
      JSONObject object = new JSONObject(jsonString);
      if (object.has("content")) {
        JSONArray array = object.optJSONArray("content");
        for (int i = 0; i < array.length(); i++) {
          contentList.add(array.getJSONObject(i).toString());
        }
        return contentList;
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Only the routing runs under the lock; the Runnable runs later on another thread. The report
   * object is built from dataStore at the moment each branch runs, so the background path creates
   * it on the worker thread.
   */
  public synchronized void sendEvent(ReportType type, String source, int appKey, String nonce, String key, DataStore dataStore)
  {
    if (isAllowedSource(source)) {
      if (useGet) {
        saveReport("get", dataStore.create(key).toString(), false);
      }else if (type == ReportType.JARCRASH) {
        saveReport("post", dataStore.create(key).toJson(), true);
        flushNow();
      }else {
        Runnable r = new Runnable() {
          @Override
          public void run(){
            BaseReportInfo reportInfo = dataStore.create(key);
            if ((reportInfo instanceof SdkParams)) {
              ((SdkParams)reportInfo).setNonce(nonce);
            }
            String query = reportInfo.toString();
            long localId = saveReport("get", query, false);
            // saveReport returns -1 when saving throws; in that case nothing is uploaded.
            if (localId < 0) {
              return;
            }
            ReportTask uploadTask = new ReportTask(query, METHOD_GET, appKey, localId);
            uploadTask.setTag(nonce);
            uploadTask.setKey(key);
            // Runs synchronously inside the worker, carrying the nonce as its tag together with
            // the key.
            uploadTask.run();
          }
        };
        // 这几个 appKey 交给后台线程池执行
        if ((appKey != 1) && (appKey != 4142) && (appKey != 20)) {
          ThreadManager.execute(r);
        } else {
          ThreadPools.getInstance().executeBackground(r);
        }
      }
    }else {
      saveReport("post", dataStore.create(key).toJson(), true);
    }
  }
  
  /**
   * Returns the new row id, or -1 if encoding or the insert throws. The stored content is encoded,
   * but the debug log prints it in plain form. sendNow has an effect only while the sender exists.
   */
  public long saveReport(String method, String content, boolean sendNow) {
    long id = -1;
    try {
      //创建 ReportData，保存提交方式(get或者post)和编码后的字符串
      ReportData data = new ReportData(null, method, XorCipher.encodeString(content));
      //同步 保存到db里面
      synchronized (lock) {
        id = ReportDbManager.getReportDataDao().insert(data);
      }
      if (debug) {
        Log.e(TAG, "save data:" + method + "<<>>" + content);
      }
      //然后再发送到后台
      if (sender != null && sendNow) {
        //立即发送到后台
        sender.flushSender(true);
      }
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    }
    return id;
  }

  /**
   * Non-track VIEW events are posted and flushed at once. Otherwise, with useGet the event is only
   * saved; without it the event is uploaded straight away with no local row.
   */
  public void sendEvent(app.report.ReportData event)
  {
    if (event == null) {
      return;
    }
    ReportType eventType = event.getReportType();
    if (debug) {
      Log.e(TAG, "type=" + eventType);
    }
    //client 用于判断是不是 track 埋点事件
    String client = event.getClient();
    if((eventType == ReportType.VIEW) && (!TextUtils.equals(client, EventNames.trackEvent))) {
      //保存到本地，并立即 post 发送到服务器
      saveReport("post", event.toJson(context), true);
    }else if (useGet) {
      saveReport("get", event.toQueryString(context), false);
    }else {
      ReportTask uploadTask = new ReportTask(event.toQueryString(context), METHOD_GET, -1L);
      ThreadManager.post("_rr_", uploadTask, 1);
    }
  }

  /**
   * Only saves the event as a POST row and leaves it for a later flush.
   */
  public void postEvent(app.report.ReportData event) {
    if (event == null) {
      return;
    }
    saveReport("post", event.toJson(context), false);
  }

  /**
   * Follows the same source, useGet and JARCRASH rules as sendEvent above, but here the upload is
   * queued on "_rr_" after the row is saved.
   */
  public void sendReport(BaseReportInfo reportInfo)
  {
    if (reportInfo == null) {
      return;
    }
    ReportType eventType = reportInfo.getReportType();
    if (debug) {
      Log.e(TAG, "type=" + eventType);
    }
    String source = reportInfo.getSource();
    if (!isAllowedSource(source)) {
      saveReport("post", reportInfo.toJson(), true);
      return;
    }else{
      if ((useGet)) {
        saveReport("get", reportInfo.toString(), false);
      }else {
        if ((eventType == ReportType.JARCRASH)) {
          saveReport("post", reportInfo.toJson(), true);
          flushNow();
        } else {
          int appKey = -1;
          if ((reportInfo instanceof SdkParams))
          {
            //发送Log所携带的appindex的信息
            SdkParams sdkParams = (SdkParams)reportInfo;
            try {
              // For example, "4142" gives 4142, while "abc" or null throws NumberFormatException
              // and falls back to -1.
              appKey = Integer.parseInt(sdkParams.getAppKey2());
            } catch (NumberFormatException ne) {
              appKey = -1;
            }
          }
          if (getInstance().isDebug()) {
            Log.e("ReportManager", "sendReport: " + appKey);
          }

          //先把需要发送的内容保存到本地数据库
          long localId = saveReport("get", reportInfo.toString(), false);
          if (localId < 0) {
            return;
          }
          // toString is called again, and the task receives the saved row's localId along with the
          // parsed appKey.
          ThreadManager.post("_rr_", new ReportTask(reportInfo.toString(), METHOD_GET, appKey, localId), 1);
        }
      }
    }
  }

  public void setDebug(boolean debug) {
    // Enabling debug also switches reportUrl to staging and turns on the Log.e output in this
    // class.
    this.debug = debug;
    if (debug) {
      reportUrl = STAGING_URL;
    }
  }

  public final void flushSender(boolean immediately) {
    if (sender != null) {
      sender.flushSender(immediately);
    }
  }

}
