/*
 * Shows a dialog with three wheels for choosing a province, a city and an area. The province list
 * is passed in, while cities and areas are loaded from the local database by parent_id whenever
 * the wheel above them changes, through onChanged. Confirm reads the current item of each wheel,
 * passes all three to ChooseAreaListener and closes the dialog. If no listener is set, confirm
 * does nothing. The dialog is as wide as the screen minus 30dp.
 */
package com.velritor.locbest.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.velritor.locbest.R;
import com.velritor.locbest.common.GlobalConfig;
import com.velritor.locbest.utils.SystemTool;
import com.velritor.locbest.view.sortlistview.CityModel.AreaModel;
import com.velritor.locbest.view.wheel.ArrayWheelAdapter;
import com.velritor.locbest.view.wheel.OnWheelChangedListener;
import com.velritor.locbest.view.wheel.WheelView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * 城市选择
 */
public class AreaSelectionDialog extends Dialog implements OnWheelChangedListener {

	private DbUtils dbUtils;
	private Context mContext;
	private WheelView wheelProvince;
	private WheelView wheelCity;
	private WheelView wheelArea;

	private ArrayWheelAdapter<AreaModel> provinceAdapter;
	private ArrayWheelAdapter<AreaModel> cityAdapter;
	private ArrayWheelAdapter<AreaModel> areaAdapter;

	private List<AreaModel> provinceModels;
	private List<AreaModel> cityModels;
	private List<AreaModel> areaModels;

	private String defultProvince;
	private ChooseAreaListener chooseAreaListener;

	public AreaSelectionDialog(Context context, List<AreaModel> provinceModels, String defultProvince) {
		super(context, R.style.Base_Dialog);
		mContext = context;
		this.defultProvince = defultProvince;
		this.provinceModels = provinceModels;
		// Created before getPickerView because building the wheels already runs the city and area
		// queries.
		dbUtils = DbUtils.create(GlobalConfig.getInstance().getGlobalDaoConfig());
		View view = getPickerView();
		setContentView(view);
		setButtonListener(view);
		// Casts the context to Activity, so the dialog needs an activity context.
		WindowManager wm = ((Activity)context).getWindowManager();
		Display display = wm.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth() -SystemTool.dp2px(context, 30);   //设置dialog的宽度为屏幕宽度减去30dp
        getWindow().setAttributes(lp);
	}

	private View getPickerView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_area_select, null);
		wheelProvince = (WheelView) view.findViewById(R.id.province);
		wheelCity = (WheelView) view.findViewById(R.id.city);
		wheelArea = (WheelView) view.findViewById(R.id.area);

		AreaModel[] provinceArray = new AreaModel[provinceModels.size()];
		provinceModels.toArray(provinceArray);
		provinceAdapter = new ArrayWheelAdapter<AreaModel>(provinceArray, provinceModels.size());
		wheelProvince.setAdapter(provinceAdapter);
		provinceAdapter.getIndex(defultProvince);
		wheelProvince.setCurrentItem(0);
		// Fills the city and area wheels for the first province. This is a direct onChanged call,
		// made before any wheel has listeners attached.
		onChanged(wheelProvince, 0, 0);

		wheelProvince.setVisibleItems(5);
		wheelCity.setVisibleItems(5);
		wheelArea.setVisibleItems(5);

		wheelProvince.setDate(false);
		wheelCity.setDate(false);
		wheelArea.setDate(false);
		// Listeners are attached only after the initial fill is done.
		wheelProvince.addChangingListener(this);
		wheelCity.addChangingListener(this);
		wheelArea.addChangingListener(this);
		return view;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {

		// Only province and city changes cascade. The area wheel is read only when the user
		// confirms. An empty wheel has no item, and its "" id leaves the wheel below empty too.
		if (wheel == wheelProvince) {
			AreaModel province = provinceAdapter.getObjectItem(newValue);
			String areaId = province != null ? province.getRegion_id() : "";
			setCitysAdapter(areaId);
		} else if (wheel == wheelCity) {
			AreaModel city = cityAdapter.getObjectItem(newValue);
			String areaId = city != null ? city.getRegion_id() : "";
			setAreaAdapter(areaId);
		}

	}

	/**
	 * Loads the cities for a province, selects the first city and calls onChanged for it. As a
	 * result, a province change reloads both the city and the area wheels.
	 */
	private void setCitysAdapter(String areaId) {
		try {
			// Cities are the rows whose parent_id equals the selected province's region_id. If the
			// query throws, cityModels keeps its earlier value.
			cityModels = dbUtils.findAll(Selector.from(AreaModel.class).where("parent_id", "=", areaId));
		} catch (DbException e) {
			e.printStackTrace();
		}
		AreaModel[] cityArray = new AreaModel[cityModels.size()];
		cityModels.toArray(cityArray);
		cityAdapter = new ArrayWheelAdapter<AreaModel>(cityArray, cityArray.length);
		wheelCity.setAdapter(cityAdapter);
		wheelCity.setCurrentItem(0);
		onChanged(wheelCity, 0, 0);
	}

	/**
	 * Loads the areas for a city. The area wheel is the last level, so this method sets its
	 * adapter and goes no further.
	 */
	private void setAreaAdapter(String areaId) {
		try {
			// Areas are the rows whose parent_id equals the selected city's region_id. If the
			// query throws, areaModels keeps its earlier value.
			areaModels = dbUtils.findAll(Selector.from(AreaModel.class).where("parent_id", "=", areaId));
		} catch (DbException e) {
			e.printStackTrace();
		}
		AreaModel[] areaArray = new AreaModel[areaModels.size()];
		areaModels.toArray(areaArray);
		areaAdapter = new ArrayWheelAdapter<AreaModel>(areaArray, areaArray.length);
		wheelArea.setAdapter(areaAdapter);
	}

	private void setButtonListener(View view) {
		Button btnSure = (Button) view.findViewById(R.id.list_dialog_confirm);
		btnSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a listener the confirm button neither reports a choice nor closes the
				// dialog.
				if (chooseAreaListener != null) {
					AreaModel provinceModel = getAreaInfo(provinceAdapter, wheelProvince);
					AreaModel cityModel = getAreaInfo(cityAdapter, wheelCity);
					AreaModel areaModel = getAreaInfo(areaAdapter, wheelArea);
					chooseAreaListener.chooseArea(provinceModel, cityModel, areaModel);
					dismiss();
				}
			}
		});
		Button btnCancel = (Button) view.findViewById(R.id.list_dialog_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private AreaModel getAreaInfo(ArrayWheelAdapter<AreaModel> adapter, WheelView wheelView) {
		// Returns null when the wheel has no adapter yet.
		return adapter != null ? adapter.getObjectItem(wheelView.getCurrentItem()) : null;
	}

	/**
	 * Any of the three arguments can be null, because getAreaInfo returns null for a wheel without
	 * an adapter.
	 */
	public interface ChooseAreaListener {
		public void chooseArea(AreaModel province, AreaModel city, AreaModel area);
	}

	public ChooseAreaListener getChooseAreaListener() {
		return chooseAreaListener;
	}

	public void setChooseAreaListener(ChooseAreaListener chooseAreaListener) {
		this.chooseAreaListener = chooseAreaListener;
	}

}
