package com.android.app.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.app.global.Tag;
import com.android.app.service.MyLocationService;
import com.android.app.ui.activity.ImagePreviewActivity;
import com.android.app.ui.activity.InitActivity;
import com.android.app.ui.activity.PickPictureTotalActivity;
import com.android.app.ui.activity.VideoPlayerActivity;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.app.zxing.activity.CaptureActivity;
import com.android.custom.util.FileUtil;
import com.android.custom.util.NetWorkUtils;
import com.android.jmessage.activity.SendFileActivity;
import com.android.jmessage.utils.photovideo.CameraActivity;
import com.android.todaystepcounter.TodayStepService;

import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/**
 * 网页经 JS 桥调用的动作：每类动作从工作台应用的网页发出，断言网页收到的结果
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest extends WebAppCase {

	private static Object ask(MyWebViewActivity page, String protocol, String data, String event) throws Exception {
		call(page, protocol, data);
		return answer(page, event);
	}

	private JSONObject received(String kind) throws Exception {
		return JSON.parseObject(new String(new URL(base + "/stub/received?kind=" + kind).openStream().readAllBytes(), "UTF-8"));
	}

	/** What the activity started for the page returns to it. */
	private static void result(MyWebViewActivity page, Intent started, int code, Intent data) {
		shadowOf(page).receiveResult(started, code, data);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
	}

	@Test
	public void requests() throws Exception {
		MyWebViewActivity app = app();
		JSONObject got = (JSONObject) ask(app, "umsapp://action/http-get?url=" + base + "/api/api_0015", null, "umsapp://data/http-get");
		assertEquals(2, got.getJSONArray("bizGroups").size());
		// 表单与 JSON 两种 POST，应用补上当前成员
		got = (JSONObject) ask(app, "umsapp://action/http-post?isCache=false&url=" + base + "/api/api_0053&postData={\"x\":\"116.3\",\"y\":\"39.9\"}", null, "umsapp://data/http-post");
		assertEquals("0", got.getString("errcode"));
		got = (JSONObject) ask(app, "umsapp://action/http-post-json?isCache=false&url=" + base + "/api/api_0053&postData={\"x\":\"1\",\"y\":\"2\"}", null, "umsapp://data/http-post-json");
		assertEquals("0", got.getString("errcode"));
		// V2：结果以网页给的名字回来
		String params = "{\"url\":\"" + URLEncoder.encode(base + "/stub/received", "UTF-8") + "\",\"method\":\"GET\",\"data\":\"{\\\"kind\\\":\\\"api_0053\\\"}\"}";
		got = (JSONObject) ask(app, "umsapp://action/http-request?url=umsapp://data/locations&params=" + params, null, "umsapp://data/locations");
		JSONArray reports = got.getJSONArray("data");
		assertEquals(2, reports.size());
		assertEquals("m1001", reports.getJSONObject(0).getString("memberId"));
		assertEquals("116.3", reports.getJSONObject(0).getString("x"));
	}

	@Test
	public void cache() throws Exception {
		MyWebViewActivity app = app();
		call(app, "umsapp://action/save-data-cache?cacheKey=draft&cacheData={\"text\":\"hello\"}", null);
		JSONObject got = (JSONObject) ask(app, "umsapp://action/get-data-cache?cacheKey=draft", null, "umsapp://data/get-data-cache");
		assertEquals("hello", got.getString("text"));
		got = (JSONObject) ask(app, "umsapp://action/get-data-cache?cacheKey=other", null, "umsapp://data/get-data-cache");
		assertTrue(got.isEmpty());
	}

	@Test
	public void pickers() throws Exception {
		MyWebViewActivity app = app();
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		String[][] cases = { { "date-pick", "2024-05-20 " }, { "time-pick", today + " 09:30" }, { "datetime-pick", "2024-05-20 09:30" } };
		for (String[] c : cases) {
			call(app, "umsapp://action/" + c[0], null);
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			View root = dialog.getWindow().getDecorView();
			DatePicker date = find(root, DatePicker.class);
			TimePicker time = find(root, TimePicker.class);
			if (date != null) {
				date.updateDate(2024, 4, 20);
			}
			if (time != null) {
				time.setHour(9);
				time.setMinute(30);
			}
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			String picked = (String) answer(app, "umsapp://data/" + c[0]);
			assertTrue(picked, picked.startsWith(c[1]));
		}
	}

	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void media() throws Exception {
		MyWebViewActivity app = app();
		android.app.Application ctx = RuntimeEnvironment.getApplication();
		// 选图后传到对象存储，网页收到图片地址
		call(app, "umsapp://action/photo", null);
		Intent pick = nextStarted();
		assertEquals(PickPictureTotalActivity.class.getName(), pick.getComponent().getClassName());
		File picture = new File(ctx.getFilesDir(), "p.jpg");
		Files.write(picture.toPath(), new byte[] { 1, 2, 3 });
		result(app, pick, Tag.RESULT_CODE_SELECT_PICTURE, new Intent().putStringArrayListExtra(Tag.SELECT_PICTURELIST, new ArrayList<>(Arrays.asList(picture.getPath()))));
		JSONArray photos = (JSONArray) answer(app, "umsapp://data/photo");
		assertTrue(photos.getString(0), photos.getString(0).matches(base + "/flag-apps/umsapp/photo/m1001\\d+p.jpg"));
		assertEquals("umsapp/photo/" + photos.getString(0).substring(photos.getString(0).lastIndexOf('/') + 1), received("oss").getJSONArray("data").getString(0));

		// 录音：结束时网页收到文件和时长，上传后收到地址
		call(app, "umsapp://action/start-sound-record", null);
		JSONObject record = (JSONObject) ask(app, "umsapp://action/finish-sound-record", null, "umsapp://data/finish-sound-record");
		Files.write(new File(record.getString("path")).toPath(), "#!AMR\n".getBytes()); // 麦克风录下的声音
		JSONObject uploaded = (JSONObject) ask(app, "umsapp://action/upload-sound", null, "umsapp://data/upload-file");
		assertEquals("#!AMR\n", new String(new URL(uploaded.getString("url")).openStream().readAllBytes()));

		// 录像：相机拍完，网页收到视频文件
		shadowOf(ctx).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), new android.content.pm.ResolveInfo() {{
			activityInfo = new android.content.pm.ActivityInfo();
			activityInfo.packageName = "camera";
			activityInfo.name = "Camera";
		}});
		call(app, "umsapp://action/video-record?limitTime=10", null);
		Intent recordIntent = nextStarted();
		ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class, recordIntent).setup();
		File clip = new File(ctx.getFilesDir(), "clip.mp4");
		Files.write(clip.toPath(), new byte[] { 0, 0, 0, 24 });
		shadowOf(camera.get()).receiveResult(shadowOf(camera.get()).getNextStartedActivity(), android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
		result(app, recordIntent, shadowOf(camera.get()).getResultCode(), shadowOf(camera.get()).getResultIntent());
		JSONObject video = (JSONObject) answer(app, "umsapp://data/video-record");
		assertEquals(4, new File(video.getString("path")).length());

		// 播放视频：播放页返回时网页收到播放状态
		call(app, "umsapp://action/init-video?url=" + base + "/stub/files/v.mp4&id=v1", null);
		Intent playIntent = nextStarted();
		VideoPlayerActivity player = open(VideoPlayerActivity.class, playIntent);
		player.onBackPressed();
		result(app, playIntent, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
		assertEquals("v1", ((JSONObject) answer(app, "umsapp://data/init-video")).getString("id"));

		// 扫码：扫码页给出的文字交给网页
		call(app, "umsapp://action/qr-scan", null);
		Intent scan = nextStarted();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		result(app, scan, android.app.Activity.RESULT_OK, new Intent().putExtra("result", "umsapp-install:2.1.0"));
		assertEquals("umsapp-install:2.1.0", answer(app, "umsapp://data/qr-scan"));

		// 看大图
		call(app, "umsapp://action/enlarge-picture?url=" + URLEncoder.encode(photos.getString(0), "UTF-8"), null);
		assertTrue(String.valueOf(com.android.framework.util.IntentUtil.getData(nextStarted())).contains("url=" + photos.getString(0)));
		call(app, "umsapp://action/preview-images", "{\"urls\":[\"" + photos.getString(0) + "\"]}"); // what ums.call hands on for an object
		Intent preview = nextStarted();
		assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertTrue(preview.getStringExtra("ImagePreviewData").contains(photos.getString(0)));
	}

	@Test
	public void files() throws Exception {
		MyWebViewActivity app = app();
		android.app.Application ctx = RuntimeEnvironment.getApplication();
		File doc = new File(Environment.getExternalStorageDirectory(), "docs/plan.pdf");
		doc.getParentFile().mkdirs();
		Files.write(doc.toPath(), "%PDF-1.4".getBytes());
		// 选文件：选文件页列出存储里的 pdf，点一个
		call(app, "umsapp://action/select-file?fileType=pdf", null);
		Intent selectIntent = nextStarted();
		SendFileActivity select = open(SendFileActivity.class, selectIntent);
		ListView list = find(select.getWindow().getDecorView(), ListView.class);
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		result(app, selectIntent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		JSONObject selected = (JSONObject) answer(app, "umsapp://data/select-file");
		assertEquals("plan.pdf", selected.getString("name"));
		assertEquals(8, selected.getIntValue("size"));

		// 上传文件：系统选择器给出文件，传到服务器
		call(app, "umsapp://action/upload-file", null);
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
		result(app, chooser, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
		JSONObject uploaded = (JSONObject) answer(app, "umsapp://data/upload-file");
		assertEquals("%PDF-1.4", new String(new URL(uploaded.getString("url")).openStream().readAllBytes()));

		// 已下载的文件
		File downloads = new File(FileUtil.CURRENT_PATH + "/u-1001/Roc/");
		downloads.mkdirs();
		Files.write(new File(downloads, "report.docx").toPath(), new byte[] { 1 });
		JSONObject listed = (JSONObject) ask(app, "umsapp://action/file-list", null, "umsapp://data/file-list");
		assertEquals(Arrays.asList("report.docx"), listed.getJSONArray("file-list"));
	}

	@Test
	public void deviceFacts() throws Exception {
		MyWebViewActivity app = app();
		android.app.Application ctx = RuntimeEnvironment.getApplication();
		JSONObject info = (JSONObject) ask(app, "umsapp://action/get-app-info", null, "umsapp://data/get-app-info");
		assertEquals(ctx.getPackageName(), info.getString("packageId"));
		assertEquals("2.0.0", info.getString("version"));
		assertEquals("m1001", ((JSONObject) ask(app, "umsapp://action/get-user-info", null, "umsapp://data/get-user-info")).getString("memberId"));
		assertEquals("13800000001", ((JSONObject) ask(app, "umsapp://action/msession", null, "umsapp://data/msession")).getString("mobile"));
		assertEquals("robolectric", ((JSONObject) ask(app, "umsapp://action/system-device", null, "umsapp://data/system-device")).getString("model"));
		assertNotEquals(NetWorkUtils.NETTYPE_NONE, ask(app, "umsapp://action/has-network", null, "umsapp://data/has-network"));

		// 定位：位置来自系统的定位服务
		shadowOf(ctx).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		assertEquals("", ask(app, "umsapp://action/get_permissions?type=about_location_permissions", null, "umsapp://data/result"));
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE); // 页面的上下文（带字体比例）自有定位服务
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(116.39);
		here.setLatitude(39.91);
		here.setTime(System.currentTimeMillis());
		shadowOf(locationManager).simulateLocation(here);
		JSONObject location = (JSONObject) ask(app, "umsapp://action/location", null, "umsapp://data/location");
		assertEquals(116.39, location.getDoubleValue("longitude"), 1e-6);

		// 定时定位：闹钟在上班时间启动定位服务，服务把位置报给服务器
		call(app, "umsapp://action/start-locate", null);
		AlarmManager alarms = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		Intent service = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(MyLocationService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(MyLocationService.class, service).create().startCommand(0, 1);
		locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).simulateLocation(here);
		idleUntil(() -> !received("api_0053").getJSONArray("data").isEmpty());
		assertEquals("116.39", received("api_0053").getJSONArray("data").getJSONObject(0).getString("x"));

		// 计步：计步传感器的读数
		SensorManager sensors = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
		Sensor stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
		shadowOf(sensors).addSensor(stepCounter);
		TodayStepService steps = Robolectric.buildService(TodayStepService.class).create().get();
		shadowOf(ctx).setComponentNameAndServiceForBindService(new ComponentName(ctx, TodayStepService.class), steps.onBind(null));
		steps.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(stepCounter).setValues(new float[] { 1000 }).build());
		steps.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(stepCounter).setValues(new float[] { 1012 }).build());
		assertEquals("12", ((JSONObject) ask(app, "umsapp://action/getStep", null, "umsapp://data/getStep")).getString("step"));
		steps.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(stepCounter).setValues(new float[] { 5 }).build()); // rebooted: the counter starts again
		steps.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(stepCounter).setValues(new float[] { 9 }).build());
		assertEquals("16", ((JSONObject) ask(app, "umsapp://action/getStep", null, "umsapp://data/getStep")).getString("step"));

		// 摇一摇
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		call(app, "umsapp://action/shake", null);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 25, 5, 9.8f }).build());
		assertEquals(0, ((JSONObject) answer(app, "umsapp://data/shake")).getIntValue("errcode"));
	}

	@Test
	public void share() throws Exception {
		MyWebViewActivity app = app();
		JSONObject install = (JSONObject) ask(app, "umsapp://action/share-app", null, "umsapp://data/share-app");
		assertEquals(base + "/stub/download/umsapp-2.1.0.apk", install.getString("url"));
		call(app, "umsapp://action/share-message", "{\"title\":\"周报\",\"content\":\"本周进展\",\"url\":\"" + base + "/stub/page/notice\"}");
		Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("本周进展\n" + base + "/stub/page/notice", send.getStringExtra(Intent.EXTRA_TEXT));
		// 打开另一个应用：没装时提示，装了就打开
		call(app, "umsapp://action/launch-app?androidPackage=com.example.absent", null);
		assertEquals("未安装该应用", lastToast());
		call(app, "umsapp://action/launch-app?androidPackage=" + app.getPackageName(), null);
		assertEquals(InitActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void pay() throws Exception {
		MyWebViewActivity app = app();
		JSONObject paid = (JSONObject) ask(app, "umsapp://action/pay?type=1&orderId=o-77&domain=" + base
				+ "&orderUri=/stub/pay/order&resultUri=/stub/pay/result&businessType=1&appId=7", null, "umsapp://data/pay");
		assertEquals("4000", paid.getString("resultStatus"));
		assertEquals("o-77", received("pay-order").getJSONArray("data").getString(0));
		paid = (JSONObject) ask(app, "umsapp://action/alipay?orderStr=out_trade_no=o-78&schemeStr=ums", null, "umsapp://data/alipay");
		assertEquals("4000", paid.getString("resultStatus"));
	}

	@Test
	public void unknownTargetsAndMalformedStrings() throws Exception {
		MyWebViewActivity app = app();
		call(app, "umsapp://action/no-such-action", null);
		call(app, "garbage", null);
		call(app, "umsapp://action", null);
		assertEquals("null", lastJs(app));
		assertFalse(app.isFinishing());
		// 未知的数据目标把网页给的数据原样交回；桥仍然可用
		assertEquals("{\"v\":\"x\"}", ask(app, "umsapp://data/no-such", "{\"v\":\"x\"}", "umsapp://data/no-such"));
	}
}
