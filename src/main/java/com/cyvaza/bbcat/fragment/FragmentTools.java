/*
 * Backs a tools screen of tappable text items. Each injected TextView is bound to its layout id,
 * setListener wires the items to click handling, and onClick maps the tapped view's id to an
 * action. Most actions open another activity through the host's skip method, some with extra
 * string arguments, and most also record a named analytics event using the host as context. One
 * item switches a tab in MainActivity instead, and the photo item has its own separate listener.
 */
package com.cyvaza.bbcat.fragment;

import android.view.View;
import android.widget.TextView;

import com.obdatia.networkapp.fragment.BaseFragment;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.MainActivity;
import com.cyvaza.bbcat.OutsideWebViewActivity;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.activity.bracelet.FeedNotesActivity;
import com.cyvaza.bbcat.activity.news.InfoListActivity;
import com.cyvaza.bbcat.activity.news.KnowledgeListActivity;
import com.cyvaza.bbcat.activity.photo.MyPhotoActivity;
import com.cyvaza.bbcat.activity.tools.BabyBloodActivity;
import com.cyvaza.bbcat.activity.tools.BabyFoodActivity;
import com.cyvaza.bbcat.activity.tools.CommonDiseaseActivity;
import com.cyvaza.bbcat.activity.tools.MonthMealActivity;
import com.cyvaza.bbcat.activity.tools.MotherDictionaryActivity;
import com.cyvaza.bbcat.activity.tools.PhysicalActivity;
import com.cyvaza.bbcat.activity.tools.VaccineActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * The fragment is itself the shared listener for every item except baby_photo, so onClick needs
 * one case for each id registered in setListener.
 */
public class FragmentTools extends BaseFragment implements View.OnClickListener {

	/**
	 * Each field is filled by view injection from its R.id value and stays null until then.
	 */
	@ViewInject(R.id.tv_ceping)
	private TextView tv_ceping;// 测评
	@ViewInject(R.id.tv_vaccine)
	private TextView tv_vaccine;// 疫苗
	@ViewInject(R.id.tv_feed_record)
	private TextView tv_feed_record;// 喂养记录
	@ViewInject(R.id.tv_consult)
	private TextView tv_consult;// 专家会诊
	@ViewInject(R.id.tv_beiyun)
	private TextView tv_beiyun;// 备孕期
	@ViewInject(R.id.tv_new_baby)
	private TextView tv_new_baby;// 新生儿
	@ViewInject(R.id.tv_yunqi)
	private TextView tv_yunqi;// 孕期
	@ViewInject(R.id.tv_small_baby)
	private TextView tv_small_baby;// 婴幼儿
	
	@ViewInject(R.id.month_meal)
	private TextView month_meal;//每月膳食
	@ViewInject(R.id.tv_dictionary)
	private TextView tv_dictionary;//育儿词典
	@ViewInject(R.id.tv_ceming)
	private TextView tv_ceming;//测名
	@ViewInject(R.id.tv_mima)
	private TextView tv_mima;//寺院求签
	
	@ViewInject(R.id.tv_food)
	private TextView tv_food;//宝宝辅食
	@ViewInject(R.id.tv_disease)
	private TextView tv_disease;//常见疾病
	
	@ViewInject(R.id.tv_xuexing)
	private TextView tv_xuexing;//宝宝血型预测
	
	@ViewInject(R.id.baby_photo)
	private TextView baby_photo;// 宝宝相片


	@Override
	protected void setListener() {
		// Every field must already be injected here, since a null one throws NullPointerException.
		// A view given this listener without a matching case in onClick does nothing when tapped.
		tv_ceping.setOnClickListener(this);
		tv_vaccine.setOnClickListener(this);
		tv_feed_record.setOnClickListener(this);
		tv_consult.setOnClickListener(this);
		tv_beiyun.setOnClickListener(this);
		tv_new_baby.setOnClickListener(this);
		tv_yunqi.setOnClickListener(this);
		tv_small_baby.setOnClickListener(this);
		month_meal.setOnClickListener(this);
		tv_dictionary.setOnClickListener(this);
		tv_ceming.setOnClickListener(this);
		tv_disease.setOnClickListener(this);
		tv_xuexing.setOnClickListener(this);
		tv_mima.setOnClickListener(this);
		tv_food.setOnClickListener(this);

		// The photo item gets its own listener, which is why onClick has no case for baby_photo.
		baby_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				activity.skip(MyPhotoActivity.class);
			}
		});
	}


	@Override
	protected int setLayoutResID() {
		// Each R.id injected above is expected to exist in this layout.
		return R.layout.tools_fragment;

	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		// Ids with no case fall through and do nothing. The list screens get two extra strings, a
		// numeric code and the label from the case comment; for example, tv_small_baby passes "2"
		// and "婴幼儿".
		switch (view.getId()) {
			case R.id.tv_small_baby:// 婴幼儿
				activity.skip(KnowledgeListActivity.class, "2", "婴幼儿");
				MobclickAgent.onEvent(activity, "click_yingyouer");
				break;
			case R.id.tv_vaccine:// 疫苗
				activity.skip(VaccineActivity.class);
				MobclickAgent.onEvent(activity, "click_tool_yimiao");
				break;
			case R.id.tv_dictionary:// 育儿词典
				activity.skip(MotherDictionaryActivity.class);
				break;
			case R.id.tv_ceping:// 测评
				activity.skip(PhysicalActivity.class);
				MobclickAgent.onEvent(activity, "click_tool_phy");
				break;
			case R.id.tv_beiyun:// 备孕期
				activity.skip(InfoListActivity.class, "41", "备孕期");
				MobclickAgent.onEvent(activity, "click_beiyunqi");
				break;
			case R.id.tv_feed_record:// 喂养记录
				activity.skip(FeedNotesActivity.class);
				MobclickAgent.onEvent(activity, "click_tool_weiyangjilv");
				break;

			case R.id.tv_yunqi:// 孕期
				activity.skip(KnowledgeListActivity.class, "1", "孕期");
				MobclickAgent.onEvent(activity, "click_yueqi");
				break;

			case R.id.tv_new_baby:// 新生儿
				activity.skip(InfoListActivity.class, "22", "新生儿");
				MobclickAgent.onEvent(activity, "click_xinshenger");
				break;

			case R.id.tv_consult:// 专家会诊
				// Flag is a static field, and it is set before switchF so it already holds 1 when
				// the tab switch runs. The cast throws ClassCastException if the host is not a
				// MainActivity. Unlike the other cases, this one opens no new activity.
				MainActivity.Flag = 1;
				((MainActivity) activity).switchF(R.id.tv_tab1);
				MobclickAgent.onEvent(activity, "click_tool_zjd");
				break;
			case R.id.month_meal:// 每月膳食
				activity.skip(MonthMealActivity.class);
				MobclickAgent.onEvent(activity, "click_tool_meisi");
				break;
			case R.id.tv_ceming:// 测名字
				// Opens a fixed web address with a title rather than a local screen. This case and
				// tv_mima log no analytics event, and neither do tv_dictionary and tv_xuexing.
				activity.skip(OutsideWebViewActivity.class, "http://tools.example/mobile.php?c=tools&a=name", "宝宝测名");
				break;
			case R.id.tv_disease:// 常见疾病
				activity.skip(CommonDiseaseActivity.class);
				MobclickAgent.onEvent(activity, "click_changjianjibing");
				break;
			case R.id.tv_xuexing:// 宝宝血型预测
				activity.skip(BabyBloodActivity.class);
				break;
			case R.id.tv_mima:// 寺院求签
				activity.skip(OutsideWebViewActivity.class, "http://tools.example/mobile.php?c=tools&a=guanyin", "今日运势");
				break;
			case R.id.tv_food:// 宝宝辅食
				activity.skip(BabyFoodActivity.class);
				MobclickAgent.onEvent(activity, "click_tool_fusi");
				break;
		}
	}

}
