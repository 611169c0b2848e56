/*
 * Shows eight tappable tiles, each of which opens GoodsListActivity02 with its own gcId. onClick
 * maps the tapped tile's view id to a code from "1" to "8", and setData starts the activity with
 * that code and flag "base". The context used to build the intent comes from the constructor, or
 * from the host activity when the system re-creates the fragment through the no-argument
 * constructor.
 */
package com.dorrirel.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dorrirel.R;
import com.dorrirel.activity.GoodsListActivity02;

import java.lang.reflect.Field;

public class FunctionFragment01 extends Fragment implements OnClickListener {

	private View view;
	private RelativeLayout function01,function02,function03,function04,
	function05,function06,function07,function08;
	
	private Context context;
	
	
	/**
	 * Keeps the caller's context for building intents in setData.
	 */
	public FunctionFragment01(Context context) {
		this.context=context;
	}

	/**
	 * Used when the system re-creates the fragment; onCreateView then takes context from the
	 * activity.
	 */
	public FunctionFragment01() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.function_fragment01_layout, container, false);
		// context is null after re-creation through the no-argument constructor.
		if(context==null){
			context=getActivity();
		}
		init();
		return view;
	}

	/**
	 * Every tile shares this fragment as its click listener, so onClick tells them apart by view
	 * id.
	 */
	private void init() {
		function01=(RelativeLayout) view.findViewById(R.id.function01_01);
		function02=(RelativeLayout) view.findViewById(R.id.function01_02);
		function03=(RelativeLayout) view.findViewById(R.id.function01_03);
		function04=(RelativeLayout) view.findViewById(R.id.function01_04);
		function05=(RelativeLayout) view.findViewById(R.id.function01_05);
		function06=(RelativeLayout) view.findViewById(R.id.function01_06);
		function07=(RelativeLayout) view.findViewById(R.id.function01_07);
		function08=(RelativeLayout) view.findViewById(R.id.function01_08);
		function01.setOnClickListener(this);
		function02.setOnClickListener(this);
		function03.setOnClickListener(this);
		function04.setOnClickListener(this);
		function05.setOnClickListener(this);
		function06.setOnClickListener(this);
		function07.setOnClickListener(this);
		function08.setOnClickListener(this);
	}
	


	@Override
	public void onClick(View v) {
		// Each tile id maps to its own number as a string; any other id does nothing.
		switch (v.getId()) {
		case R.id.function01_01:
			setData("1");
			break;
		case R.id.function01_02:
			setData("2");
			break;
		case R.id.function01_03:
			setData("3");
			break;
		case R.id.function01_04:
			setData("4");
			break;
		case R.id.function01_05:
			setData("5");
			break;
		case R.id.function01_06:
			setData("6");
			break;
		case R.id.function01_07:
			setData("7");
			break;
		case R.id.function01_08:
			setData("8");
			break;

		default:
			break;
		}

	}

	/**
	 * type becomes the gcId extra and flag is always "base"; tapping function01_03, for example,
	 * sends gcId "3".
	 */
	private void setData(String type){
		Intent intent=new Intent(context,GoodsListActivity02.class);
		intent.putExtra("flag","base");
		intent.putExtra("gcId",type);
		// The fragment's own startActivity is used, so the fragment must be attached; context only
		// builds the intent.
		startActivity(intent);
	}

	@Override  
	public void onDetach() {  
		super.onDetach();  
		// reset the support library's child fragment manager so it is not reused after detach
		try {  
			Field childFragmentManager = Fragment.class  
					.getDeclaredField("mChildFragmentManager");  
			childFragmentManager.setAccessible(true);  
			childFragmentManager.set(this, null);  

		} catch (Exception e) {  
			e.printStackTrace();  
		}  
	}
}
