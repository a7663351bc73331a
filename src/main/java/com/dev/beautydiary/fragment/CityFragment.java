/*
 * Hosts two tabs of cities, domestic and foreign, and shows one CityListFragment at a time inside
 * fl_container. onCreateView inflates the layout, adds the domestic list as the current child in
 * initData, then wires the two tab labels. A click goes through updateView, which restyles the
 * tabs and calls switchFragment; switchFragment creates the requested child on first use and
 * switchContent hides the current child and adds or shows the target. The click listener is handed
 * to each child when that child is constructed, so setFragmentClickListener must be called before
 * the view is created.
 */
package com.dev.beautydiary.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dev.beautydiary.R;
import com.dev.beautydiary.adapter.RecyclerItemClickListener;
import com.dev.beautydiary.utils.LogUtil;

public class CityFragment extends BaseFragment implements View.OnClickListener {

	public static final String TAG = "CityFragment";
	
	private Context context;
	private TextView chinaHospitalTv, foreignHospitalTv;
	private View chinaHospitalLine, foreignHospitalLine;
	private FrameLayout containerLayout;
	
	/**
	 * The child now visible in fl_container; switchContent hides it before showing another child.
	 */
	private BaseFragment curFragment;
	private CityListFragment chinaFragment;
	private CityListFragment foreignFragment;
	private RecyclerItemClickListener itemClickListener;
	
	private View viewRoot;
	private int type = 1;
	
	public CityFragment() {
	}
	
	/**
	 * Stores the type only; onCreateView and the switching logic never read it.
	 */
	public CityFragment(int type)
	{
		this.type = type;
	}
	
	public void setFragmentClickListener(RecyclerItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		
		viewRoot = LayoutInflater.from(context).inflate(R.layout.fragment_city, 
				null);
		chinaHospitalLine = viewRoot.findViewById(R.id.line_hospital_china);
		foreignHospitalLine = viewRoot.findViewById(R.id.line_hospital_foreign);
		chinaHospitalTv = (TextView) viewRoot.findViewById(R.id.tv_hospital_china);
		foreignHospitalTv = (TextView) viewRoot.findViewById(R.id.tv_hospital_foreign);
		containerLayout = (FrameLayout) viewRoot.findViewById(R.id.fl_container);
		
		LogUtil.d(TAG, "onCreateView");
		
		initData();
		initListener();
		
		return viewRoot;
	}

	@Override
	public void refreshPage(Object obj) {
		LogUtil.d(TAG, "refreshPage");
			
	}
	
	@Override
	public void updateUserInfo(boolean isLogin) {
		
	}
	
	private void initData() {
		
		// Clears the container and both child references so a re-created view starts from a fresh
		// domestic list; the foreign list is rebuilt lazily on its first selection.
		containerLayout.removeAllViews();
		chinaFragment = null;
		foreignFragment = null;
		
		chinaFragment = new CityListFragment(0, itemClickListener);
		FragmentTransaction transaction = ((FragmentActivity)context).getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.fl_container, chinaFragment);
		curFragment = chinaFragment;
		transaction.commit();
		
	}
	
	private void initListener()
	{
		chinaHospitalTv.setOnClickListener(this);
		foreignHospitalTv.setOnClickListener(this);
	}
	
	/**
	 * 0 selects the domestic list and 1 the foreign one; any other value changes nothing.
	 */
	public void switchFragment(int to)
	{
		LogUtil.i(TAG, "switchFragment to:" + to);
		
		switch (to) {
		case 0:
			if (chinaFragment == null) {
				chinaFragment = new CityListFragment(to, itemClickListener);
			}
			
			switchContent(chinaFragment);
			break;
		case 1:
			if (foreignFragment == null) {
				foreignFragment = new CityListFragment(to, itemClickListener);
			}
			
			switchContent(foreignFragment);
			break;
		default:
			break;
		}
	}

	public void switchContent(BaseFragment to)
	{
		// Children are hidden rather than removed, so each keeps its list and scroll position
		// across tab switches.
		if (curFragment != to)
		{
			FragmentTransaction transaction = ((FragmentActivity)context).getSupportFragmentManager().beginTransaction();
			
			// A child that is not yet attached is added on its first showing; later showings just
			// call show.
			if (!to.isAdded()){
		        transaction
		        .hide(curFragment)
		        .add(R.id.fl_container, to)
		        .commit();
		    }
			else
			{
				transaction
				.hide(curFragment)
				.show(to)
				.commit();
			}

			curFragment = to;
		}
		else
		{
			if(curFragment != null)
			{
				// Re-selecting the visible tab does not switch; it asks the current child to
				// refresh instead.
				curFragment.onRefresh(false);
			}
		}
		
	}
	
	@Override
	public void onClick(View v) {
		if(v == chinaHospitalTv)
		{
			updateView(0);
		}
		else if(v == foreignHospitalTv)
		{
			updateView(1);
		}
	}
	
	/**
	 * Any value other than 0 is treated as the foreign tab; the selected tab gets the pink text
	 * and a visible underline, the other gets color_70 and an invisible underline.
	 */
	private void updateView(int type)
	{
		if(type == 0)
		{
			switchFragment(type);
			
			chinaHospitalTv.setTextColor(getResources().getColor(R.color.font_color_pink));
			foreignHospitalTv.setTextColor(getResources().getColor(R.color.color_70));
			
			chinaHospitalLine.setVisibility(View.VISIBLE);
			foreignHospitalLine.setVisibility(View.INVISIBLE);
		}
		else
		{
			switchFragment(1);
			
			foreignHospitalTv.setTextColor(getResources().getColor(R.color.font_color_pink));
			chinaHospitalTv.setTextColor(getResources().getColor(R.color.color_70));
			
			chinaHospitalLine.setVisibility(View.INVISIBLE);
			foreignHospitalLine.setVisibility(View.VISIBLE);
		}
	}
}
