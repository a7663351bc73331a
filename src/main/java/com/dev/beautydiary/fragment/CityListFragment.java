/*
 * Shows an alphabetically grouped city list, for domestic cities when the type is 0 and for
 * foreign cities otherwise. onCreateView reads the type from the arguments, sets up the
 * RecyclerView and the letter SideBar, then reqData loads the cities through Util.getCityList.
 * filledData attaches a pinyin initial to each city, the list is sorted with PinyinComparator, and
 * updateCardList cuts it into one card per letter before installing the CardListAdapter. The
 * domestic view also puts a hot-cities card first. Touching a letter on the SideBar scrolls to the
 * position the adapter reports for that letter.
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

import com.dev.beautydiary.R;
import com.dev.beautydiary.adapter.CardListAdapter;
import com.dev.beautydiary.adapter.RecyclerItemClickListener;
import com.dev.beautydiary.entity.BaseCardEntity;
import com.dev.beautydiary.entity.HotCardEntity;
import com.dev.beautydiary.entity.ListCardEntity;
import com.dev.beautydiary.entity.SimpleEntity;
import com.dev.beautydiary.utils.LogUtil;
import com.dev.beautydiary.utils.Util;
import com.example.sortlistview.CharacterParser;
import com.example.sortlistview.PinyinComparator;
import com.example.sortlistview.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CityListFragment extends BaseFragment {

	public static final String TAG = "CityChinaFragment";
	
	public static final int TYPE_REQ_HOSPITAL=10;
	public static final int TYPE_REQ_DOCTOR = 11;
	
	private Context context;
	private TextView dialog;
	private SideBar sideBar;
	private RecyclerView recyclerView;
	
	private CharacterParser characterParser;
	private List<SimpleEntity> sortCityList;
	private PinyinComparator pinyinComparator;
	
	private View viewRoot;
	private int type = 0;
	
	private CardListAdapter adapter = null;
	private List<BaseCardEntity> cardList = null;
	
	private RecyclerItemClickListener itemClickListener;
	
	public CityListFragment() {
	}
	
	/**
	 * The type goes into the arguments so that a fragment the system re-creates through the no-arg
	 * constructor still finds it in onCreateView; the click listener lives only in the field.
	 */
	public CityListFragment(int type, RecyclerItemClickListener listener)
	{
		this.type = type;
		this.itemClickListener = listener;
		Bundle args = new Bundle();
		args.putInt("key_type", type);
		setArguments(args);
	}
	
	public void setFragmentClickListener(RecyclerItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		context = getActivity();
		type = getArguments().getInt("key_type");
		
		viewRoot = LayoutInflater.from(context).inflate(R.layout.fragment_list_city, 
				null);
		recyclerView = (RecyclerView) viewRoot.findViewById(R.id.id_recyclerview);
		// Declared final because the SideBar listener below captures it for scrolling.
		final LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
		
		sideBar = (SideBar) viewRoot.findViewById(R.id.sidrbar);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {  
             @Override  
             public void onTouchingLetterChanged(String s) {  
                  // 列表为空时尚未创建适配器
                  if(adapter == null){
                	  return;
                  }
                  //该字母首次出现的位置  
                  int position = adapter.getPositionForSection(s.charAt(0));  
                  if(position != -1){  
                	  mLayoutManager.scrollToPosition(position);
                  }  
             }  
        });
		
		reqData();
		
		
		return viewRoot;
	}

	@Override
	public void refreshPage(Object obj) {
		
	}
	
	@Override
	public void updateUserInfo(boolean isLogin) {
		
	}
	
	private void reqData() {
		
		characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        
        cardList = new ArrayList<BaseCardEntity>();
        // The source keys passed to getCityList are "3" for hot cities, "1" for domestic and "2"
        // for foreign; with an empty or null result no adapter is set and the list stays blank.
        if(type == 0)
        {
        	//获取热门医院城市
        	List<SimpleEntity> hotList = Util.getCityList(context.getApplicationContext(), "3");
        	HotCardEntity hotEntity = new HotCardEntity();
        	hotEntity.setList(hotList);
        	hotEntity.setTitle(getResources().getString(R.string.text_hot));
        	cardList.add(hotEntity);
        	
        	//获取国内医院城市
        	List<SimpleEntity> list = Util.getCityList(context.getApplicationContext(), "1");
        	
        	if(list == null || list.size() == 0)
        	{
            	LogUtil.d(TAG, "foreign need reload");
        		
        	}
        	else
        	{
        		sortCityList = filledData(list);
                // 根据a-z进行排序源数据  
                Collections.sort(sortCityList, pinyinComparator); 
                
                updateCardList(sortCityList);
        	}
        	
        }
        else
        {
        	//获取外国医院城市
        	List<SimpleEntity> list = Util.getCityList(context.getApplicationContext(), "2");
        	
        	if(list == null || list.size() == 0)
        	{
            	LogUtil.d(TAG, "foreign need reload");
        		
        	}
        	else
        	{
        		sortCityList = filledData(list);
                // 根据a-z进行排序源数据  
                Collections.sort(sortCityList, pinyinComparator); 
                
                updateCardList(sortCityList);
        	}
        }
        
      
	}
	
	/**
	 * Requires a non-empty sorted list, since it reads element 0 first; both callers check this.
	 * Cards are appended after anything already in cardList, such as the hot card.
	 */
	private void updateCardList(List<SimpleEntity> sortCityList){
		
		
		char tmp =  sortCityList.get(0).getSortLetters().toUpperCase().charAt(0);
		char cur;
		ListCardEntity entity;
		List<SimpleEntity> desClist = null;
		for (int i = 0; i < sortCityList.size(); i++) {
			
			cur = sortCityList.get(i).getSortLetters().toUpperCase().charAt(0);
			// Example with initials A, A, B: i = 0 opens card "A", i = 1 joins it, and i = 2 sees
			// a new letter and opens card "B", giving cards A(2) and B(1).
			if(tmp == cur)
			{
				if(i == 0)
				{
					entity = new ListCardEntity();
					 desClist = new ArrayList<SimpleEntity>();
					 entity.setList(desClist);
					 entity.setTitle(tmp + "");
					 cardList.add(entity);
				}
				desClist.add(sortCityList.get(i));
			}
			else
			{
				entity = new ListCardEntity();
				tmp = cur;
				desClist = new ArrayList<SimpleEntity>();
				entity.setList(desClist);
				entity.setTitle(tmp + "");
				desClist.add(sortCityList.get(i));
				cardList.add(entity);
			}

		}
		
				
		adapter = new CardListAdapter(context, cardList, itemClickListener);
        recyclerView.setAdapter(adapter);
	}
	
	/** 
	 * 为城市列表填充排序首字母 
	 *  
	 * @param list 
	 * @return 
	 */  
	private List<SimpleEntity> filledData(List<SimpleEntity> list) {
	     
		List<SimpleEntity> mSortList = new ArrayList<SimpleEntity>();  
	     
		for (int i = 0; i < list.size(); i++) {  
			SimpleEntity sortModel = new SimpleEntity();  
			sortModel.setDesc(list.get(i).getDesc());  
			sortModel.setId(list.get(i).getId());
			//汉字转换成拼音  
			String pinyin = characterParser.getSelling(list.get(i).getDesc());  
			// The first pinyin character, upper-cased, becomes the key; for pinyin "beijing" the
			// key is "B".
			String sortString = pinyin.substring(0, 1).toUpperCase();  
			  
			// 正则表达式，判断首字母是否是英文字母  
			if(sortString.matches("[A-Z]")){  
			    sortModel.setSortLetters(sortString.toUpperCase());  
			}else{  
			    sortModel.setSortLetters("#");  
			}  
			  
			mSortList.add(sortModel);  
		}  
	    return mSortList;  
	}
	
}
