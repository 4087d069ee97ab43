/*
 * Robolectric tests that drive the car list, bind-car, account summary, top-up, parking fee and
 * payment screens through their views, against a local ParkingServer. setUp starts that server and
 * sets logged-in user 1001 in T.currPerson, and tearDown stops the server and clears the static
 * WXPayApi paid flag. Results are checked on screen through toasts, dialogs and started intents,
 * and also by querying the server through Operation. TestSupport.serverDown runs an action against
 * an unreachable server. Pictures serves as the device picture store for the gallery path, and
 * small helpers open the fee screen, build product orders and read started intents.
 */
package com.dalravia.slk.SmartPark;

import static com.dalravia.slk.SmartPark.TestSupport.serverDown;
import static com.dalravia.slk.SmartPark.TestSupport.text;
import static com.dalravia.slk.SmartPark.TestSupport.waitToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalravia.operation.Operation;
import com.dalravia.slk.SmartPark.activity.BindCarActivity;
import com.dalravia.slk.SmartPark.activity.CXTActivity;
import com.dalravia.slk.SmartPark.activity.CarListActivity;
import com.dalravia.slk.SmartPark.activity.FeeActivity;
import com.dalravia.slk.SmartPark.activity.FeeDetailActivity;
import com.dalravia.slk.SmartPark.activity.FillMoneyActivity;
import com.dalravia.slk.SmartPark.dialog.CropImageActivity;
import com.dalravia.slk.SmartPark.element.Car;
import com.dalravia.util.T;
import com.tencent.mm.sdk.openapi.WXPayApi;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import parkingservice.ParkingServer;

/** Car list, bind car, account summary, top-up, parking fee and payment, driven from their screens. */
@RunWith(RobolectricTestRunner.class)
public class CarsAndMoneyTest {

	@Before
	public void setUp() {
		// The server is started after the reset, and the user id 1001 is the one the server holds
		// cars, balance and fees for.
		TestSupport.resetState();
		TestSupport.startServer();
		T.currPerson.strUserID = "1001";
		T.currPerson.nLoginStatus = 1;
	}

	@After
	public void tearDown() {
		// The server and the paid flag both outlive the test, so without this they would leak into
		// the next one.
		ParkingServer.stop();
		WXPayApi.setPaidForTest(false);
	}

	@Test
	public void carListShowsServerCarsAndUnbindsTheTappedOne() {
		CarListActivity act = Robolectric.buildActivity(CarListActivity.class).setup().get();
		ListView list = act.findViewById(R.id.list_car);
		// The car list is filled from the server after setup(), so the test waits for an adapter
		// before reading plates.
		TestSupport.waitUntil(() -> list.getAdapter() != null);
		assertEquals(Arrays.asList("蓝京A12345", "蓝京B67890", "蓝京F55555"), plates(list));

		// Position 1 is the second car, and confirming the dialog unbinds it, which shrinks the
		// list from three to two.
		list.performItemClick(null, 1, 1);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否解除对车辆：蓝京B67890的绑定？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("蓝京A12345", "蓝京F55555"), plates(list));

		// The bind button only starts BindCarActivity, so checking the next started intent is
		// enough here.
		act.findViewById(R.id.btn_list_bind).performClick();
		assertEquals(BindCarActivity.class.getName(), next(act).getComponent().getClassName());

		// server down: unbinding says so, and the list on opening closes its wait dialog
		serverDown(() -> {
			list.performItemClick(null, 0, 0);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			return act;
		}, true);
		serverDown(() -> Robolectric.buildActivity(CarListActivity.class).setup().get(), false);
	}

	@Test
	public void bindCarTakesPlateAndCroppedPhotoFromGalleryOrCameraAndUploadsThem() throws Exception {
		BindCarActivity bind = Robolectric.buildActivity(BindCarActivity.class).setup().get();
		EditText carno = bind.findViewById(R.id.et_bind_carno);
		View ok = bind.findViewById(R.id.btn_ok);
		// "ab123" has five characters and is refused as a plate, while "ab1234" passes the plate
		// check and is then refused for the missing photo. The plate is therefore checked before
		// the photo.
		carno.setText("ab123");
		ok.performClick();
		assertEquals("请填写正确的车牌号码", ShadowToast.getTextOfLatestToast());
		carno.setText("ab1234");
		ok.performClick();
		assertEquals("请选择所要上传的行驶证照片", ShadowToast.getTextOfLatestToast());

		// camera (a card is mounted): it writes capture.jpg, which goes to cropping
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent camera = choosePhoto(bind, R.id.gl_choose_phone);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Writes a 40 x 20 JPEG at the path that the camera intent asked for, as a camera would.
		File captured = picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		assertEquals(new File(BindCarActivity.FILE_PIC_SCREENSHOT, "capture.jpg"), captured);
		// The result carries no data, so the activity uses the file it named itself, and the crop
		// intent carries capture.jpg's path.
		shadowOf(bind).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = next(bind);
		assertEquals(captured.getPath(), crop.getStringExtra("path"));

		// gallery: a content Uri is looked up in the picture store, a file Uri (no authority) is used as it is
		File picked = picture(new File(bind.getCacheDir(), "picked.jpg"));
		Pictures.path = picked.getPath();
		Robolectric.setupContentProvider(Pictures.class, "media");
		for (Uri uri : new Uri[] { Uri.parse("content://media/external/images/media/7"), Uri.fromFile(picked) }) {
			Intent pick = choosePhoto(bind, R.id.gl_choose_img);
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			shadowOf(bind).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
			Intent cropPicked = next(bind);
			assertEquals(CropImageActivity.class.getName(), cropPicked.getComponent().getClassName());
			assertEquals(picked.getPath(), cropPicked.getStringExtra("path"));
		}
		// a picture the store has no row for: not found, nothing to crop, the store's cursor released
		Pictures.path = null;
		shadowOf(bind).receiveResult(choosePhoto(bind, R.id.gl_choose_img), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/8")));
		assertEquals("图片没找到", ShadowToast.getTextOfLatestToast());
		assertNull(next(bind));
		assertTrue(Pictures.last.isClosed());

		// The cropper is built from the camera's crop intent, so it works on capture.jpg.
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
		cropper.findViewById(R.id.gl_modify_avatar_rotate_right).performClick();
		cropper.findViewById(R.id.gl_modify_avatar_save).performClick();
		// Rotating right turns the 40 x 20 picture into 20 x 40, and the saved result is decoded
		// to check a width of 20.
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		byte[] cropped = Files.readAllBytes(new File(shadowOf(cropper).getResultIntent().getStringExtra("path")).toPath());
		assertEquals(20, BitmapFactory.decodeByteArray(cropped, 0, cropped.length).getWidth()); // 40 x 20 turned upright
		shadowOf(bind).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
		// The bind screen now shows the cropped bitmap, not the 40-wide original.
		assertEquals(20, ((BitmapDrawable) ((ImageView) bind.findViewById(R.id.iv_bind_img)).getDrawable()).getBitmap().getWidth());

		((Spinner) bind.findViewById(R.id.spinner_color)).setSelection(1);
		((Spinner) bind.findViewById(R.id.spinner_provin)).setSelection(25);
		// Idling the main looper lets the spinner selection callbacks run before OK reads them.
		// Those selections and the upper-cased "ab1234" give the plate asserted below.
		shadowOf(Looper.getMainLooper()).idle();
		serverDown(() -> {
			ok.performClick();
			return bind;
		}, true);
		// With the server back up, OK uploads the car and photo, and the activity finishes on
		// success.
		ok.performClick();
		TestSupport.waitUntil(bind::isFinishing);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());

		// The newly bound car is the last vehInfo entry the server returns for user 1001. Its
		// licensePhoto URL serves exactly the cropped bytes.
		JSONArray cars = new JSONObject(Operation.requestByHttpGetUserInfo("1001")).getJSONObject("body").getJSONArray("vehInfo");
		JSONObject bound = cars.getJSONObject(cars.length() - 1);
		assertEquals("黄粤AB1234", bound.getString("iclicense"));
		assertArrayEquals(cropped, new URL(bound.getString("licensePhoto")).openStream().readAllBytes());
		CarListActivity carList = Robolectric.buildActivity(CarListActivity.class).setup().get();
		ListView list = carList.findViewById(R.id.list_car);
		TestSupport.waitUntil(() -> list.getAdapter() != null);
		assertTrue(plates(list).contains("黄粤AB1234"));
	}

	@Test
	public void accountSummaryShowsServerFiguresAndOpensTopUp() {
		CXTActivity cxt = Robolectric.buildActivity(CXTActivity.class).setup().get();
		TextView balance = cxt.findViewById(R.id.tv_balance);
		// The figures arrive from the server after setup(), so the test waits for the balance text
		// before comparing.
		TestSupport.waitUntil(() -> balance.getText().length() > 0);
		assertEquals("200.00", balance.getText().toString());
		assertEquals("495.00", text(cxt, R.id.tv_totalmoney));
		assertEquals("13", text(cxt, R.id.tv_totalparked));
		cxt.findViewById(R.id.btn_cxt_recharge).performClick();
		assertEquals(FillMoneyActivity.class.getName(), next(cxt).getComponent().getClassName());
		// Opens the summary with the server unreachable.
		serverDown(() -> Robolectric.buildActivity(CXTActivity.class).setup().get(), false);
	}

	@Test
	public void topUpChecksTheAmountAndOpensPaymentWithoutWallet() {
		FillMoneyActivity fill = Robolectric.buildActivity(FillMoneyActivity.class).setup().get();
		EditText sum = fill.findViewById(R.id.et_fillsum);
		// 0.001 is below the minimum, so only the toast appears and no activity is started.
		sum.setText("0.001");
		fill.findViewById(R.id.btn_fill_ok).performClick();
		assertEquals("充值金额必须大于0.01", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(fill).getNextStartedActivity());

		// The 200 preset writes its amount into the sum field.
		fill.findViewById(R.id.tv_fill200).performClick();
		assertEquals("200", sum.getText().toString());
		fill.findViewById(R.id.btn_fill_ok).performClick();
		Intent pay = next(fill);
		assertEquals(FeeDetailActivity.class.getName(), pay.getComponent().getClassName());
		// A top-up is marked with payfor "0", and its body is the user id rather than a product
		// id.
		assertEquals("0", pay.getStringExtra("payfor"));
		assertEquals("1001", pay.getStringExtra("body"));

		FeeDetailActivity detail = Robolectric.buildActivity(FeeDetailActivity.class, pay).setup().get();
		// The wallet row and its radio are hidden for a top-up. The amount is shown as "200.0",
		// unlike the "200.00" form used on other screens.
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.linearLayout1).getVisibility());
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.radio0).getVisibility());
		assertEquals("200.0", text(detail, R.id.tv_money2));
		// Alipay (checked at start) hands the top-up to its stand-in, which answers unpaid
		detail.findViewById(R.id.btn_fee_ok).performClick();
		TestSupport.waitUntil(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void feeQueriesCurrentPickedAndTypedCarsAndOpensPayment() {
		FeeActivity none = Robolectric.buildActivity(FeeActivity.class).setup().get();
		// No cars are bound in T.currPerson yet, so the fee screen sends the user straight to the
		// car list.
		assertEquals(CarListActivity.class.getName(), next(none).getComponent().getClassName());

		ActivityController<FeeActivity> screen = openFee();
		FeeActivity fee = screen.get();
		assertEquals("蓝京A12345", text(fee, R.id.tv_fee_carno));
		assertEquals("朝阳广场停车场", text(fee, R.id.tv_fee_park_name));
		assertTrue(text(fee, R.id.tv_fee_time_in).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("2小时30分", text(fee, R.id.tv_fee_time_sum));
		fee.findViewById(R.id.btn_fee_pay).performClick();
		Intent pay = next(fee);
		assertEquals(FeeDetailActivity.class.getName(), pay.getComponent().getClassName());
		// A parking fee is marked with payfor "2" and carries the amount shown on the fee screen.
		assertEquals("2", pay.getStringExtra("payfor"));
		assertEquals("20.00", pay.getStringExtra("money"));

		// bound cars from the popup: not parked, then in for 10 minutes
		fee.findViewById(R.id.ly_fee_more_car).performClick();
		ListView popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lvGroup);
		// server down for a picked car: no payment with the former car's amount
		serverDown(() -> {
			// With the server down the picked car gets no answer, and the next tap on pay must not
			// reuse the former car's 20.00.
			popup.performItemClick(null, 1, 1);
			return fee;
		}, true);
		fee.findViewById(R.id.btn_fee_pay).performClick();
		assertNull(next(fee));
		fee.findViewById(R.id.ly_fee_more_car).performClick();
		// The popup lists the three cars that openFee added.
		assertEquals(3, popup.getAdapter().getCount());
		popup.performItemClick(null, 2, 2);
		waitToast("此车辆不在ETC-P停车场内");
		// nothing to pay for this car: no payment with the former car's amount
		fee.findViewById(R.id.btn_fee_pay).performClick();
		assertNull(next(fee));
		fee.findViewById(R.id.ly_fee_more_car).performClick();
		popup.performItemClick(null, 1, 1);
		waitToast("停车小于15分钟，无需缴费");
		assertEquals("蓝京B67890", text(fee, R.id.tv_fee_carno));

		// a typed plate (colour and province from the spinners) with a monthly pass
		EditText other = fee.findViewById(R.id.et_fee_other);
		other.setText("d1357");
		fee.findViewById(R.id.btn_fee_other).performClick();
		assertEquals("请填写正确的车牌号码", ShadowToast.getTextOfLatestToast());
		((Spinner) fee.findViewById(R.id.spinner_provin)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		// "d1357" has five characters and is refused; "d13579" is accepted, and the province
		// selection sets the prefix of the plate placed in T.currCar.
		other.setText("d13579");
		fee.findViewById(R.id.btn_fee_other).performClick();
		waitToast("此车辆已包月，无需缴费");
		assertEquals("蓝沪D13579", T.currCar.strCarNum);

		// a car picked just before leaving: its answer, handled after the return has shown the bound
		// car again (offline, so no newer query), shows under the car it was asked for
		fee.findViewById(R.id.ly_fee_more_car).performClick();
		popup.performItemClick(null, 1, 1);
		// With no active network the query on restart is not sent. The only answer still to come
		// is the one for the car picked just before.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		// Drives the fee screen through a full leave-and-return cycle.
		screen.pause().stop().restart().start().resume();
		waitToast("停车小于15分钟，无需缴费");
		assertEquals("蓝京B67890", text(fee, R.id.tv_fee_carno));
	}

	@Test
	public void walletPaysParkingFeeAndProductOrderAndShowsTheRefusal() throws Exception {
		FeeActivity fee = openFee().get();
		fee.findViewById(R.id.btn_fee_pay).performClick();
		FeeDetailActivity pay = Robolectric.buildActivity(FeeDetailActivity.class, next(fee)).setup().get();
		// The wallet pays the 20.00 fee from the 200.00 balance, leaving 180.00.
		payBy(pay, R.id.radio0);
		waitForDialog("缴费成功");
		assertEquals("180.00", new JSONObject(Operation.requestByHttpGetBalance("1001")).getJSONObject("body").getString("account"));
		// the session is closed: nothing left to pay
		assertEquals("2", new JSONObject(Operation.requestByHttpGetPayInfo("蓝京A12345", "x", "1001")).getJSONObject("body").getString("result"));

		payBy(productOrder("3"), R.id.radio0); // 周卡 40
		waitForDialog("订购成功");
		// The week product costs 40, so 180.00 - 40 = 140.00.
		assertEquals("140.00", new JSONObject(Operation.requestByHttpGetBalance("1001")).getJSONObject("body").getString("account"));
		// The intent still says 40, yet the refusal comes at a balance of 140.00. The server
		// charges by the product id in body, not by the intent's money.
		payBy(productOrder("1"), R.id.radio0); // 月卡 300
		waitToast("余额不足");

		// a parking fee the wallet cannot cover (user 1002 has 5.00): the refusal is shown too; server
		// down: the fee and the product payments say so
		ShadowToast.reset();
		// Puts the key of user 1002's parking session into T.currPerson.strKey, so the reused pay
		// screen pays that session with a 5.00 balance.
		T.currPerson.strKey = new JSONObject(Operation.requestByHttpGetPayInfo("黄沪C24680", "x", "1002")).getJSONObject("body").getString("key");
		payBy(pay, R.id.radio0);
		waitToast("余额不足");
		serverDown(() -> payBy(pay, R.id.radio0), true);
		serverDown(() -> payBy(productOrder("3"), R.id.radio0), true);
	}

	@Test
	public void alipayAndWeChatPayGoToTheirStandInsWhichAnswerUnpaid() {
		FeeDetailActivity pay = productOrder("3");
		payBy(pay, R.id.radio1);
		waitToast("支付未完成");
		// The order is created on the server before the radio1 payment path answers unpaid.
		assertTrue(ShadowToast.showedToast("订单已生成")); // the server made the order first

		payBy(pay, R.id.radio2);
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		// The same screen is paid again after the flag is set, so only the WXPayApi answer differs
		// between the two taps.
		WXPayApi.setPaidForTest(true);
		pay.findViewById(R.id.btn_fee_ok).performClick();
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		serverDown(() -> payBy(productOrder("3"), R.id.radio1), true);
	}

	/** The device's picture store: every picture it is asked for is the file at path (no row when null). */
	public static class Pictures extends ContentProvider {
		/**
		 * Static, because Robolectric creates the provider instance and the test cannot reach it.
		 */
		static String path;
		/**
		 * Keeps the last cursor handed out, so the test can check that the caller closed it.
		 */
		static Cursor last;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor takes the caller's projection, so the single value lands in whatever
			// column was asked for. When path is null the cursor has no rows.
			MatrixCursor cursor = new MatrixCursor(projection);
			if (path != null)
				cursor.addRow(new Object[] { path });
			return last = cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Adds the three plates to T.currPerson.Cars locally, so the fee screen has a current car, the
	 * first one. It waits until the server's fee appears and returns the controller so tests can
	 * drive the lifecycle.
	 */
	private static ActivityController<FeeActivity> openFee() {
		for (String plate : new String[] { "蓝京A12345", "蓝京B67890", "蓝京F55555" }) {
			Car car = new Car();
			car.strCarNum = plate;
			T.currPerson.Cars.add(car);
		}
		ActivityController<FeeActivity> screen = Robolectric.buildActivity(FeeActivity.class).setup();
		TestSupport.waitUntil(() -> text(screen.get(), R.id.tv_fee_money).length() > 0);
		assertEquals("20.00", text(screen.get(), R.id.tv_fee_money));
		return screen;
	}

	/**
	 * Builds a product payment (payfor "1") with a fixed money of "40", a fresh order number from
	 * T.getOutTradeNo and the product id in body.
	 */
	private static FeeDetailActivity productOrder(String productId) {
		Intent order = new Intent(RuntimeEnvironment.getApplication(), FeeDetailActivity.class)
				.putExtra("name", "停车产品").putExtra("money", "40").putExtra("payfor", "1").putExtra("orderid", T.getOutTradeNo())
				.putExtra("carno", "蓝京A12345").putExtra("body", productId).putExtra("addr", "");
		return Robolectric.buildActivity(FeeDetailActivity.class, order).setup().get();
	}

	/**
	 * Returns the screen so the call can serve as a serverDown action, which must yield an
	 * activity.
	 */
	private static FeeDetailActivity payBy(FeeDetailActivity pay, int radio) {
		pay.findViewById(radio).performClick();
		pay.findViewById(R.id.btn_fee_ok).performClick();
		return pay;
	}

	/**
	 * Tapping the picture opens a choice dialog, and the button inside it starts the camera or
	 * gallery. The started intent is returned so it can be answered through receiveResult.
	 */
	private static Intent choosePhoto(BindCarActivity bind, int button) {
		bind.findViewById(R.id.iv_bind_img).performClick();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		return next(bind);
	}

	/**
	 * Creates missing parent folders and writes a blank 40 x 20 JPEG at quality 90. That landscape
	 * shape is what the rotation check relies on.
	 */
	private static File picture(File file) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/**
	 * Each adapter item is a map that holds the plate under "Item1".
	 */
	private static List<String> plates(ListView list) {
		List<String> plates = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			plates.add(((Map<?, ?>) list.getAdapter().getItem(i)).get("Item1").toString());
		return plates;
	}


	/**
	 * Until a dialog has been shown the latest one is null, so that is checked before its message
	 * is read.
	 */
	private static void waitForDialog(String message) {
		TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
	}

	/**
	 * Each call consumes one started intent and returns null when none is left, which the
	 * assertNull checks rely on.
	 */
	private static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

}
