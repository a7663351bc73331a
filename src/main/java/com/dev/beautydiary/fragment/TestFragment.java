/*
 * Shows one text view holding a string passed at construction. The string is stored in the
 * arguments under "key_text" so that it survives recreation. Each getView call inflates a new
 * layout and reads the text back from the arguments.
 */
package com.dev.beautydiary.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dev.beautydiary.R;

public class TestFragment extends BaseFragment {

	@Override
	public void updateUserInfo(boolean isLogin) {
		
	}

	private TextView testTv;
	private String testStr;
	
	public TestFragment() {
	}
	
	public TestFragment(String str){
		testStr = str;
		Bundle args = new Bundle();
		args.putString("key_text", str);
		setArguments(args);
	}
	
	@Override
	public View getView() {
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_test, null);
		
		testTv = (TextView)v.findViewById(R.id.tv_test);
		testStr = getArguments().getString("key_text");
		testTv.setText(testStr);
		return v;
	}
}
