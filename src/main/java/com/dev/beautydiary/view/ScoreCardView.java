/*
 * Shows a hospital score as text and as a star rating on an inflated card layout.
 */
package com.dev.beautydiary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dev.beautydiary.R;
import com.dev.beautydiary.entity.HospitalScoreEntity;

public class ScoreCardView extends LinearLayout{
	private static final String TAG = "ScoreCardView";
	private TextView scoreTv;
	private RatingBar ratingBar;
	private Context context;
	
	public ScoreCardView(Context context) {
		super(context, null);
		init(context);
	}
	
	public ScoreCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.card_hospital_score, this);
		ratingBar = (RatingBar) findViewById(R.id.rb_rating_score);
		scoreTv = (TextView) findViewById(R.id.tv_score);
	}

	public void updateView(HospitalScoreEntity entity) {
		// A null entity leaves the previous score and rating in place.
		if(entity == null){
			return;
		}
		// The score string is shown as it is and then parsed; for example "8.4" displays as 8.4
		// and sets 4.2 stars. A non-numeric score makes Float.parseFloat throw
		// NumberFormatException.
		scoreTv.setText(entity.getScore());
		// score is out of 10, the rating bar shows 5 stars
		ratingBar.setRating(Float.parseFloat(entity.getScore())/2f);
	}
}
