/*
 * Loads and shows the doctors of one hospital in a vertical list, with a text view that replaces
 * the list when nothing can be shown. The hospital comes from a constructor, setEntity or
 * refreshPage, and onSaveInstanceState stores it under key_entity so that onCreateView can restore
 * it. reqData builds the URL from the hospital id, fetches it asynchronously through
 * OkHttpClientManager and parses the reply with DoctorListParser. A success code with at least one
 * doctor installs a new DoctorAdapter; any other outcome shows the empty text. Pull-to-refresh and
 * load-more are switched off, so only onCreateView and refreshPage start a load.
 */
package com.dev.beautydiary.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.dev.beautydiary.R;
import com.dev.beautydiary.adapter.DoctorAdapter;
import com.dev.beautydiary.adapter.RecyclerItemClickListener;
import com.dev.beautydiary.constants.UrlConst;
import com.dev.beautydiary.entity.DoctorEntity;
import com.dev.beautydiary.entity.HospitalEntity;
import com.dev.beautydiary.entity.JsonDataList;
import com.dev.beautydiary.parser.DoctorListParser;
import com.dev.beautydiary.request.OkHttpClientManager;
import com.dev.beautydiary.utils.HttpUtil;
import com.dev.beautydiary.utils.LogUtil;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

public class DoctorListFragment extends BaseFragment {

	public static final String TAG = "DoctorListFragment";
	
	public static final int TYPE_REQ_HOSPITAL=10;
	public static final int TYPE_REQ_DOCTOR = 11;
	
	private Context context;
	private RecyclerView recyclerView;
	private MaterialRefreshLayout refreshLayout;
	private TextView emptyTv;
	
	private View viewRoot;
	/**
	 * Set by every constructor except the no-arg one, but the loading code in this class does not
	 * read it.
	 */
	private int type = 1;
	
	private DoctorAdapter adapter = null;
	private HospitalEntity entity;
	private RecyclerItemClickListener itemClickListener;
	
	public DoctorListFragment() {
	}
	
	/**
	 * entity stays null until setEntity or refreshPage supplies it. It must be set before
	 * onCreateView, because reqData calls getUrl, which reads entity.getId(). A fragment the
	 * system re-creates takes it back from its saved state.
	 */
	public DoctorListFragment(int type)
	{
		this.type = type;
		this.entity = null;
	}
	
	public DoctorListFragment(int type, HospitalEntity entity)
	{
		this.type = type;
		this.entity = entity;
	}
	
	/**
	 * Short form that sets type 0.
	 */
	public DoctorListFragment(HospitalEntity entity)
	{
		this.type = 0;
		this.entity = entity;
	}

	public void setFragmentClickListener(RecyclerItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		// A restored fragment takes its hospital from the saved state, replacing anything set
		// before.
		if (savedInstanceState != null) {
			entity = (HospitalEntity) savedInstanceState.getSerializable("key_entity");
		}
		
		viewRoot = LayoutInflater.from(context).inflate(R.layout.fragment_list_container, 
				null);
		recyclerView = (RecyclerView) viewRoot.findViewById(R.id.id_recyclerview);
		refreshLayout = (MaterialRefreshLayout) viewRoot.findViewById(R.id.refresh);
		emptyTv = (TextView) viewRoot.findViewById(R.id.tv_empty);
		
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        
        // With both gestures off, the refresh layout serves only as the list container that
        // updateUI shows or hides.
        refreshLayout.setLoadMore(false);
        refreshLayout.setRefresh(false);
        
		reqData();
		
		return viewRoot;
	}

	@Override
	public void refreshPage(Object obj) {
		
		// Swaps in the given hospital and reloads at once; each load that succeeds replaces the
		// adapter instead of adding to the old list.
		entity = (HospitalEntity) obj;
		reqData();
		
	}
	
	public void setEntity(HospitalEntity entity) {
		this.entity = entity;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("key_entity", entity);
	}
	
	private void reqData() {
		
		String url = getUrl();
		OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				LogUtil.d(TAG, "error e=" + e.getMessage());
				// A network error shows the empty view, the same as an empty result or a failure
				// code.
				updateUI(false);
			}

			@Override
			public void onResponse(String response) {
				
				LogUtil.d(TAG, "response=" + response);
				
				DoctorListParser parser = new DoctorListParser();
				JsonDataList<DoctorEntity> result = (JsonDataList<DoctorEntity>) parser.parse(response);
				// Only a response carrying UrlConst.SUCCESS_CODE with a non-empty list counts as
				// success.
				if(result.getErrorCode() == UrlConst.SUCCESS_CODE)
				{
					
					ArrayList<DoctorEntity> list = result.getList();
					if(list != null && list.size() > 0)
					{
						adapter = new DoctorAdapter(context, list, itemClickListener);
				        recyclerView.setAdapter(adapter);
				        
				        updateUI(true);
					}
					else
					{
						updateUI(false);
					}
				}
				else
				{
					updateUI(false);
				}
				
			}
		});
	}
	
	@Override
	public void updateUserInfo(boolean isLogin) {
		
	}
	
	private void updateUI(boolean success)
	{
		// Exactly one of the empty text and the list container is visible after each load.
		if(success)
		{
			emptyTv.setVisibility(View.GONE);
			refreshLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			emptyTv.setVisibility(View.VISIBLE);
			refreshLayout.setVisibility(View.GONE);
		}
	}
	
	private String getUrl() {

		String url = HttpUtil.addBaseGetParams("https://www.beautydiary.example/beauty/v1.2/interface/hospital/doctor?");
		// HttpUtil adds the common GET parameters first, and the hospital id is then appended as a
		// separate parameter.
		url += ("&hospital_id=" + entity.getId());
		
		return url ;
	}
	
}
