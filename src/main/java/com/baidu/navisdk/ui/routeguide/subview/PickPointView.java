/*
 * Runs a point-picking screen during route guidance: a map tap shows a popup at the tapped spot,
 * and the popup's point then goes to ViaEndPointPicker as a via or end point, depending on
 * RGCacheStatus.sPickPointType. While the view is shown, a map observer turns each touch-up into a
 * pick through handleSingleClick, first committing any popup still open through commitPendingPick.
 * The confirm button commits the popup point directly, and the back button returns to the
 * navigation view. onShow and onHide add and remove the observer and set the shared
 * RouteGuideUiState.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.comapi.mapcontrol.BNMapObserver;
import com.baidu.navisdk.model.NaviDataEngine;
import com.baidu.navisdk.model.RoutePlanModel;
import com.baidu.navisdk.ui.routeguide.control.RouteGuideUiState;
import com.baidu.navisdk.ui.routeguide.control.ViaEndPointPicker;
import com.baidu.navisdk.ui.routeguide.control.RouteGuideController;
import com.baidu.navisdk.ui.routeguide.fsm.RouteGuideFSM;
import com.baidu.navisdk.ui.routeguide.model.RGCacheStatus;
import com.baidu.navisdk.ui.routeguide.subview.widget.PickPointPanel;
import com.baidu.navisdk.util.common.LogUtil;
import com.baidu.navisdk.util.jar.JarUtils;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;

public class PickPointView extends SubView implements View.OnClickListener {
	private Activity activity;
	private ViewGroup container;
	private View rootView;
	private RelativeLayout titleLayout;
	private TextView titleText;
	private ImageButton backButton;
	private ImageButton confirmButton;

	private PickPointPanel pickPointPanel;
	/**
	 * Set by the first map tap and never cleared in this class, so from then on every touch-up
	 * tries to confirm the open popup before showing a new one.
	 */
	private boolean pointPicked = false;
	private BNMapObserver mapObserver;

	public PickPointView(Activity activity, ViewGroup container,
			PickPointListener listener) {
		mapObserver = new PickPointMapObserver(this);
		this.activity = activity;
		this.listener = listener;
		this.container = container;
		rootView = JarUtils.inflate(activity,
				R.layout.nsdk_layout_rg_selectpt_view, null);
		container.addView(rootView);

		pickPointPanel = new PickPointPanel(activity);
		pickPointPanel.setDetailEnabled(false);
		pickPointPanel.setMapController(BNMapController.getInstance().getMapController());
		// The panel view is added after rootView, so it sits later in the container's child order.
		container.addView(pickPointPanel.getView());

		// Looked up through container rather than rootView, so these ids are searched across every
		// child the container holds.
		titleLayout = (RelativeLayout) this.container.findViewById(R.id.pickpoint_title_layout);
		titleText = (TextView) this.container.findViewById(R.id.pickpoint_title_tv);
		
		backButton = (ImageButton) this.container
				.findViewById(R.id.btn_pickpoint_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});

		confirmButton = (ImageButton) this.container
				.findViewById(R.id.btn_confirm_pickpoint);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmPickedPoint();
			}
		});

	}
	
	/**
	 * Registers the map observer on every show. onHide removes it again, as does release().
	 */
	@Override
	protected void onShow() {
		super.onShow();
		BNMapController.getInstance().addObserver(mapObserver);
		if (rootView != null) {
			rootView.setVisibility(View.VISIBLE);
		}

		RouteGuideUiState.getInstance().setState(4);
	}

	@Override
	protected void onHide() {
		super.onHide();
		BNMapController.getInstance().deleteObserver(mapObserver);
		if (rootView != null) {
			rootView.setVisibility(View.INVISIBLE);
		}

		RouteGuideUiState.getInstance().setState(3);
	}

	/**
	 * rootView is nulled after removal, so a second call skips the removals but still deletes the
	 * observer.
	 */
	public void release() {
		if (container != null && rootView != null) {
			container.removeView(rootView);
			container.removeView(pickPointPanel.getView());
			rootView = null;
		}

		BNMapController.getInstance().deleteObserver(mapObserver);
	}

	/**
	 * The buttons use their own anonymous listeners, so this interface method is left empty.
	 */
	@Override
	public void onClick(View v) {
	}
	
	public void updateStyle(boolean isDay){
		// Does nothing unless all four views were found in the constructor; the confirm button
		// only gets its background swapped and keeps its image.
		if(backButton != null && confirmButton != null && titleLayout != null && titleText != null){
			titleText.setTextColor(isDay ? 0xFF333333 : 0xFFB2BDC1);
			backButton.setBackgroundDrawable(JarUtils.getResources().getDrawable(
					isDay ? R.drawable.nsdk_drawable_common_bg_prj_card_selector
							: R.drawable.nsdk_drawable_common_bg_prj_card_night));
			backButton.setImageDrawable(JarUtils.getResources().getDrawable(
					isDay ? R.drawable.nsdk_drawable_common_ic_map_back
							: R.drawable.nsdk_drawable_common_ic_map_back_night));
			confirmButton.setBackgroundDrawable(JarUtils.getResources().getDrawable(
					isDay ? R.drawable.nsdk_drawable_common_bg_prj_card_selector
							: R.drawable.nsdk_drawable_common_bg_prj_card_night));
			titleLayout.setBackgroundDrawable(JarUtils.getResources().getDrawable(
					isDay ? R.drawable.nsdk_drawable_common_bg_prj_card_selector
							: R.drawable.nsdk_drawable_common_bg_prj_card_night));
		}
	}

	private void handleSingleClick(MotionEvent e) {
		LogUtil.e("RouteGuide", "handleSingleClick START");
		GeoPoint pickPointGeoPoint = BNMapController.getInstance()
				.getGeoPosByScreenPos((int) e.getX(), (int) e.getY());
		RoutePlanModel routePlanModel = (RoutePlanModel) NaviDataEngine
				.getInstance().getModel("RoutePlanModel");
		routePlanModel.getPointSelectNode().setFrom(4);
		String showMsg = JarUtils.getResources().getString(
				R.string.nsdk_string_rg_pick_point);
		// Any type other than 1 or 2 keeps the generic pick-point message.
		if (RGCacheStatus.sPickPointType == 1) {
			showMsg = JarUtils.getResources().getString(
					R.string.nsdk_string_rg_pick_via_point);
		} else if (RGCacheStatus.sPickPointType == 2) {
			showMsg = JarUtils.getResources().getString(
					R.string.nsdk_string_rg_pick_end_point);
		}

		if (pickPointPanel != null) {
			pickPointPanel
					.showPopup(pickPointGeoPoint, showMsg, null, 0, true, null);
		}

		pointPicked = true;
	}

	final void confirmPickedPoint() {
		LogUtil.e("RouteGuide", "BNPoiSearcherObserver");

		// Without an open popup there is no point to commit, so the method returns before reaching
		// ViaEndPointPicker.
		if (pickPointPanel != null && pickPointPanel.isShowing()) {
			pickPointPanel.hide();
		} else {
			return;
		}
		GeoPoint geoPoint = pickPointPanel.getGeoPoint();
		// Types other than 1 and 2 only hide the popup.
		switch (RGCacheStatus.sPickPointType) {
		case 1: {
			ViaEndPointPicker.getInstance().pickViaPoint(geoPoint);
			LogUtil.e("RouteGuide", "PICK_VIA_POINT");
		}
			break;
		case 2: {
			ViaEndPointPicker.getInstance().pickEndPoint(geoPoint);
			LogUtil.e("RouteGuide", "PICK_END_POINT ");
		}
			break;

		default:
			break;
		}
	}

	// 已经选过点时，先确认上一次的选点
	final void commitPendingPick() {
		if (pointPicked) {
			confirmPickedPoint();
		}
	}

	public void onBack() {
		RouteGuideFSM.getInstance().run("[返回]按钮点击");
		RouteGuideController.getInstance()
				.backToNaviView();
		RouteGuideController.getInstance().updateZoomView();
		if (pickPointPanel != null && pickPointPanel.isShowing()) {
			pickPointPanel.hide();
		}
	}

	private class PickPointMapObserver extends BNMapObserver {
		public PickPointMapObserver(SubView subView) {
			super(subView);
		}

		@Override
		public boolean onTouchEventHandle(MotionEvent e) {
			// Consumes the down event without acting on it. Only the action is checked, so a drag
			// that ends in a touch-up also places a point.
			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				return true;
			}

			if (e.getAction() == MotionEvent.ACTION_UP) {
				// Order matters: committing first confirms the previous popup before
				// handleSingleClick replaces it. Trace: tap A shows a popup at A; tap B confirms A
				// if its popup is still showing, then shows B; tap C does the same for B.
				commitPendingPick();
				handleSingleClick(e);

				return true;
			}

			// Other actions, such as moves, return false.
			return false;
		}
	}
}
