/*
 * Loads and shows a child's physical measurement report with four growth-curve line charts
 * (height, weight, head circumference, BMI), a second pager of per-metric band indicators and a
 * summary table. Setup builds the pages and tab bars in initBusiness and styles the charts in
 * onCreate. Each onResume posts one getBody request and four getMeasure requests. The body
 * response fills bodyVo and redraws the header, bands and table; each measure response draws its
 * own chart. The two pagers and their tab bars stay in sync through paired listeners, and the
 * shared fields tie these steps together, so the setup order matters.
 */
package com.cyvaza.bbcat.activity.tools;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.utils.SpUtil;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.obdatia.networkapp.xutils.view.annotation.event.OnClick;
import com.cyvaza.bbcat.BbcatApp;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.TitleWebViewActivity;
import com.cyvaza.bbcat.activity.bracelet.DataManageActivity;
import com.cyvaza.bbcat.activity.loginandregister.LoginActivity;
import com.cyvaza.bbcat.adapter.PhysicalViewPagerAdapter;
import com.cyvaza.bbcat.bean.BodyVo;
import com.cyvaza.bbcat.bean.MeasureVo;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.method.MeasureMethod;
import com.cyvaza.bbcat.method.TabEntity;
import com.cyvaza.bbcat.widget.CircleImageView;
import com.cyvaza.bbcat.widget.NoScrollViewPage;
import com.cyvaza.bbcat.widget.SortPopupWindow;
import com.cyvaza.bbcat.widget.TableView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 描述 体检报告
 */
public class PhysicalActivity extends SimpleActivity {
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.iv_right_add)
    ImageView iv_right_add;
    @ViewInject(R.id.iv_right_muen)
    ImageView iv_right_muen;
    @ViewInject(R.id.user_head_img)
    CircleImageView user_head_img;
    @ViewInject(R.id.user_name_txt)
    TextView user_name_txt;
    @ViewInject(R.id.table)
    TableView tableView;
    /**
     * Tab titles in page order: index 0 height, 1 weight, 2 head, 3 BMI. Both pagers add their
     * pages in this same order, so tab position equals page position.
     */
    private String[] mTitles = {"身高", "体重", "头围", "BMI"};
    /**
     * Filled once from mTitles in initChart1Date and then handed to both tab bars, so
     * initChart2Date relies on it already holding the four entries. Each call to initChart1Date
     * appends four more entries.
     */
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    @ViewInject(R.id.tl_8)
    CommonTabLayout tabLayout_8;
    @ViewInject(R.id.tl_9)
    CommonTabLayout tabLayout_9;
    @ViewInject(R.id.birthday_txt)
    TextView birthday_txt;
    @ViewInject(R.id.day_txt)
    TextView day_txt;
    @ViewInject(R.id.date1_txt)
    TextView date1_txt;
    @ViewInject(R.id.date2_txt)
    TextView date2_txt;
    /**
     * view1..view4 hold the four growth charts and ageview1..ageview4 the four band pages, each
     * inflated from one shared layout per pager.
     */
    private View view1, view2, view3, view4, ageview1, ageview2, ageview3, ageview4;
    private LineChart chart1, chart2, chart3, chart4;
    private SortPopupWindow popupWindow;
    /**
     * Backing lists for the two pager adapters, in mTitles order.
     */
    private List<View> viewList, ageviewList;
    /**
     * Assigned in initBusiness; RefreshUI and GetMeasure read the stored avatar, nickname, sex,
     * token and uid through it, so they need initBusiness to have run.
     */
    private SpUtil sp;
    /**
     * Latest parsed getBody payload, replaced on each successful response. It stays null until the
     * first one arrives, and every refresh method checks for that.
     */
    private BodyVo bodyVo;
    /**
     * Scratch lists overwritten by every getMeasure response: List1..List4 are the min, l1sd, r1sd
     * and max curves and List5 is the log. Each response uses them at once, before the next
     * response overwrites them.
     */
    List<MeasureVo> List1, List2, List3, List4, List5;

    /**
     * Five band layouts for each metric (height, weight, head, then the "mbi" set for BMI), bound
     * in initChart2Date from the four band pages. RefireshAgeChart hides all of them and then
     * shows at most one per metric.
     */
    LinearLayout one_layout, two_layout, three_layout, four_layout, five_layout, one_weight_layout, two_weight_layout, three_weight_layout, four_weight_layout, five_weight_layout
            , one_head_layout, two_head_layout, three_head_layout, four_head_layout, five_head_layout, one_mbi_layout, two_mbi_layout, three_mbi_layout, four_mbi_layout, five_mbi_layout;

    /**
     * Five value labels per metric, one inside each band, bound alongside the band layouts. Every
     * label gets the same measured value, so whichever band is visible shows it.
     */
    TextView value_txt1, value_txt2, value_txt3, value_txt4, value_txt5, value_weight_txt1, value_weight_txt2, value_weight_txt3, value_weight_txt4, value_weight_txt5,
            value_head_txt1, value_head_txt2, value_head_txt3, value_head_txt4, value_head_txt5, value_mbi_txt1, value_mbi_txt2, value_mbi_txt3, value_mbi_txt4, value_mbi_txt5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The injected views used below must already be set, and chart1..chart4 must already exist
        // for the InitChart calls. Both therefore have to happen inside super.onCreate, because
        // only initChart1Date assigns the charts.
        super.onCreate(savedInstanceState);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The add button first sends a logged-out user to login. For a logged-in user it opens the
        // data entry screen only when the baby status is "3"; any other status shows a toast
        // instead.
        iv_right_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SimpleUtils.isLogin(activity)) {
                    skip(LoginActivity.class);
                    return;
                }

                // The chain through the user and its user info is used without null checks, so it
                // relies on a logged-in session having both.
                if (((BbcatApp) activity.getApplication()).getmUser().getUserInfo().getBaby_status().equals("3")) {
                    skip(AddBabyDataActivity.class);
                } else {
                    activity.toast("您还没有宝宝，无法添加测评数据");
                }
            }
        });

        // Popup whose first item opens data management; its second item does nothing.
        popupWindow = new SortPopupWindow(this, "数据管理", "");
        popupWindow.setOnItemClickLinstener(new SortPopupWindow.OnItemClickLinstener() {
            @Override
            public void onclickNew() {
                skip(DataManageActivity.class);
            }

            @Override
            public void OnclickHot() {

            }
        });
        // The menu button uses the same login and baby status "3" gate as the add button, but
        // opens data management directly.
        iv_right_muen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SimpleUtils.isLogin(activity)) {
                    skip(LoginActivity.class);
                    return;
                }
                if (((BbcatApp) activity.getApplication()).getmUser().getUserInfo().getBaby_status().equals("3")) {
                    skip(DataManageActivity.class);
                } else {
                    activity.toast("您还没有宝宝，无法添加测评数据");
                }

            }
        });
        //初始化图表结构
        InitChart1();
        // Like InitChart1 just above, these style the already-inflated charts. The data is set
        // later, when each getMeasure response arrives.
        InitChart2();
        InitChart3();
        InitChart4();


    }

    @Override
    public void initBusiness() {
        // Must come before the page setup because later reads of the stored session go through
        // this field.
        sp = new SpUtil(activity, "sp_bbcat");
        // initChart1Date has to run before initChart2Date: it fills mTabEntities, which
        // initChart2Date passes to the second tab bar. Swapping them would leave tabLayout_9 with
        // no tabs.
        initChart1Date();
        initChart2Date();
        // Puts placeholder rows in the table until refreshtableview replaces them with server
        // values.
        initResultChart();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the add or data management screens refetches the
        // body data and all four curves. The responses come back through listeners, so this code
        // does not fix the order in which they arrive.
        GetBody();
        GetMeasure("1");
        GetMeasure("2");
        GetMeasure("3");
        GetMeasure("4");
    }

    /**
     * Fills the header from stored session values rather than from bodyVo. Only the age and date
     * lines further down depend on a loaded report.
     */
    private void RefreshUI() {
        Glide.with(activity.getApplicationContext()).load(sp.getStringValue("bbcat_avatar")).into(user_head_img);
        user_name_txt.setText(sp.getStringValue("bbcat_nickname"));
        // Only a stored sex of "1" picks the boy icon; any other value, including a missing one,
        // falls to the girl icon.
        if ("1".equals(sp.getStringValue("sex"))) {
            Drawable nvSex = getResources().getDrawable(
                    R.drawable.boy_icon);
            // setCompoundDrawables uses the drawable's current bounds, so without this setBounds
            // call the icon would have zero size and not appear.
            nvSex.setBounds(0,
                    0,
                    nvSex.getMinimumWidth(),
                    nvSex.getMinimumHeight());
            user_name_txt.setCompoundDrawables(
                    null,
                    null, nvSex, null);
        } else {
            Drawable nvSex = getResources().getDrawable(
                    R.drawable.girl_icon);
            nvSex.setBounds(0,
                    0,
                    nvSex.getMinimumWidth(),
                    nvSex.getMinimumHeight());
            user_name_txt.setCompoundDrawables(
                    null,
                    null, nvSex, null);
        }
        // The report date goes into three labels: the header and the two date captions.
        if (bodyVo != null) {
            birthday_txt.setText("实际年龄：" + bodyVo.getInfo().getBirthday());
            day_txt.setText("报告时间：" + bodyVo.getInfo().getDay());
            date1_txt.setText(bodyVo.getInfo().getDay());
            date2_txt.setText(bodyVo.getInfo().getDay());
        }
    }


    /**
     * Shows, for each metric, which of five reference bands the measured value falls in. The bands
     * are split by the measure thresholds min, l1sd, r1sd and max, which the checks assume ascend.
     * Every value and threshold is a string parsed with Float.parseFloat, so a null or non-numeric
     * string throws instead of skipping the band.
     */
    public void RefireshAgeChart() {

        if (bodyVo == null || bodyVo.getInfo() == null) {
            return;
        }
        if (bodyVo == null || bodyVo.getMeasure() == null) {
            return;
        }
        // Clears the bands from any previous response first; otherwise a value that moved bands
        // would leave two bands visible.
        one_layout.setVisibility(View.INVISIBLE);
        two_layout.setVisibility(View.INVISIBLE);
        three_layout.setVisibility(View.INVISIBLE);
        four_layout.setVisibility(View.INVISIBLE);
        five_layout.setVisibility(View.INVISIBLE);
        one_weight_layout.setVisibility(View.INVISIBLE);
        two_weight_layout.setVisibility(View.INVISIBLE);
        three_weight_layout.setVisibility(View.INVISIBLE);
        four_weight_layout.setVisibility(View.INVISIBLE);
        five_weight_layout.setVisibility(View.INVISIBLE);
        one_head_layout.setVisibility(View.INVISIBLE);
        two_head_layout.setVisibility(View.INVISIBLE);
        three_head_layout.setVisibility(View.INVISIBLE);
        four_head_layout.setVisibility(View.INVISIBLE);
        five_head_layout.setVisibility(View.INVISIBLE);
        one_mbi_layout.setVisibility(View.INVISIBLE);
        two_mbi_layout.setVisibility(View.INVISIBLE);
        three_mbi_layout.setVisibility(View.INVISIBLE);
        four_mbi_layout.setVisibility(View.INVISIBLE);
        five_mbi_layout.setVisibility(View.INVISIBLE);

        // The same value goes into all five labels so it reads correctly in whichever band ends up
        // visible. BMI gets no unit suffix.
        value_txt1.setText(bodyVo.getInfo().getHeight() + "cm");
        value_txt2.setText(bodyVo.getInfo().getHeight() + "cm");
        value_txt3.setText(bodyVo.getInfo().getHeight() + "cm");
        value_txt4.setText(bodyVo.getInfo().getHeight() + "cm");
        value_txt5.setText(bodyVo.getInfo().getHeight() + "cm");
        value_weight_txt1.setText(bodyVo.getInfo().getWeight() + "kg");
        value_weight_txt2.setText(bodyVo.getInfo().getWeight() + "kg");
        value_weight_txt3.setText(bodyVo.getInfo().getWeight() + "kg");
        value_weight_txt4.setText(bodyVo.getInfo().getWeight() + "kg");
        value_weight_txt5.setText(bodyVo.getInfo().getWeight() + "kg");
        value_head_txt1.setText(bodyVo.getInfo().getHead() + "cm");
        value_head_txt2.setText(bodyVo.getInfo().getHead() + "cm");
        value_head_txt3.setText(bodyVo.getInfo().getHead() + "cm");
        value_head_txt4.setText(bodyVo.getInfo().getHead() + "cm");
        value_head_txt5.setText(bodyVo.getInfo().getHead() + "cm");
        value_mbi_txt1.setText(bodyVo.getInfo().getBmi());
        value_mbi_txt2.setText(bodyVo.getInfo().getBmi());
        value_mbi_txt3.setText(bodyVo.getInfo().getBmi());
        value_mbi_txt4.setText(bodyVo.getInfo().getBmi());
        value_mbi_txt5.setText(bodyVo.getInfo().getBmi());


        // Example: height 75 with min 70, l1sd 73, r1sd 78 and max 81 fails the first two checks,
        // meets 73 <= 75 < 78, and shows three_layout. A value equal to max, or above it, drops to
        // the final else and shows five_layout.
        Float bodyVo_height = Float.parseFloat(bodyVo.getInfo().getHeight());
        if (bodyVo_height < Float.parseFloat(bodyVo.getMeasure().getMin_height())) {
            // A height of 0 also lands below min, but it leaves every band hidden, so a missing
            // height shows no band at all.
            if (bodyVo_height != 0f) {
                one_layout.setVisibility(View.VISIBLE);
            }

        } else if (bodyVo_height >= Float.parseFloat(bodyVo.getMeasure().getMin_height()) && bodyVo_height < Float.parseFloat(bodyVo.getMeasure().getL1sd_height())) {
            two_layout.setVisibility(View.VISIBLE);
        } else if (bodyVo_height >= Float.parseFloat(bodyVo.getMeasure().getL1sd_height()) && bodyVo_height < Float.parseFloat(bodyVo.getMeasure().getR1sd_height())) {
            three_layout.setVisibility(View.VISIBLE);
        } else if (bodyVo_height >= Float.parseFloat(bodyVo.getMeasure().getR1sd_height()) && bodyVo_height < Float.parseFloat(bodyVo.getMeasure().getMax_height())) {
            four_layout.setVisibility(View.VISIBLE);
        } else {
            five_layout.setVisibility(View.VISIBLE);
        }

        // Same five-way split for weight, with a weight of 0 again leaving every band hidden.
        // Example: weight 9.2 with r1sd 9.0 and max 10.5 shows four_weight_layout.
        if (Float.parseFloat(bodyVo.getInfo().getWeight()) < Float.parseFloat(bodyVo.getMeasure().getMin_weight())) {
            if (Float.parseFloat(bodyVo.getInfo().getWeight()) != 0f) {
                one_weight_layout.setVisibility(View.VISIBLE);
            }

        } else if (Float.parseFloat(bodyVo.getInfo().getWeight()) >= Float.parseFloat(bodyVo.getMeasure().getMin_weight()) && Float.parseFloat(bodyVo.getInfo().getWeight()) < Float.parseFloat(bodyVo.getMeasure().getL1sd_weight())) {
            two_weight_layout.setVisibility(View.VISIBLE);
        } else if (Float.parseFloat(bodyVo.getInfo().getWeight()) >= Float.parseFloat(bodyVo.getMeasure().getL1sd_weight()) && Float.parseFloat(bodyVo.getInfo().getWeight()) < Float.parseFloat(bodyVo.getMeasure().getR1sd_weight())) {
            three_weight_layout.setVisibility(View.VISIBLE);
        } else if (Float.parseFloat(bodyVo.getInfo().getWeight()) >= Float.parseFloat(bodyVo.getMeasure().getR1sd_weight()) && Float.parseFloat(bodyVo.getInfo().getWeight()) < Float.parseFloat(bodyVo.getMeasure().getMax_weight())) {
            four_weight_layout.setVisibility(View.VISIBLE);
        } else {
            five_weight_layout.setVisibility(View.VISIBLE);
        }

        // Same split for head circumference against the min, l1sd, r1sd and max head thresholds.
        if (Float.parseFloat(bodyVo.getInfo().getHead()) < Float.parseFloat(bodyVo.getMeasure().getMin_head())) {
            if (Float.parseFloat(bodyVo.getInfo().getHead()) != 0f) {
                one_head_layout.setVisibility(View.VISIBLE);
            }

        } else if (Float.parseFloat(bodyVo.getInfo().getHead()) >= Float.parseFloat(bodyVo.getMeasure().getMin_head()) && Float.parseFloat(bodyVo.getInfo().getHead()) < Float.parseFloat(bodyVo.getMeasure().getL1sd_head())) {
            two_head_layout.setVisibility(View.VISIBLE);
        } else if (Float.parseFloat(bodyVo.getInfo().getHead()) >= Float.parseFloat(bodyVo.getMeasure().getL1sd_head()) && Float.parseFloat(bodyVo.getInfo().getHead()) < Float.parseFloat(bodyVo.getMeasure().getR1sd_head())) {
            three_head_layout.setVisibility(View.VISIBLE);
        } else if (Float.parseFloat(bodyVo.getInfo().getHead()) >= Float.parseFloat(bodyVo.getMeasure().getR1sd_head()) && Float.parseFloat(bodyVo.getInfo().getHead()) < Float.parseFloat(bodyVo.getMeasure().getMax_head())) {
            four_head_layout.setVisibility(View.VISIBLE);
        } else {
            five_head_layout.setVisibility(View.VISIBLE);
        }

        // Same split for BMI. The "mbi" layouts on the fourth band page hold these bands.
        if (Float.parseFloat(bodyVo.getInfo().getBmi()) < Float.parseFloat(bodyVo.getMeasure().getMin_bmi())) {
            if (Float.parseFloat(bodyVo.getInfo().getBmi()) != 0f) {
                one_mbi_layout.setVisibility(View.VISIBLE);
            }

        } else if (Float.parseFloat(bodyVo.getInfo().getBmi()) >= Float.parseFloat(bodyVo.getMeasure().getMin_bmi()) && Float.parseFloat(bodyVo.getInfo().getBmi()) < Float.parseFloat(bodyVo.getMeasure().getL1sd_bmi())) {
            two_mbi_layout.setVisibility(View.VISIBLE);
        } else if (Float.parseFloat(bodyVo.getInfo().getBmi()) >= Float.parseFloat(bodyVo.getMeasure().getL1sd_bmi()) && Float.parseFloat(bodyVo.getInfo().getBmi()) < Float.parseFloat(bodyVo.getMeasure().getR1sd_bmi())) {
            three_mbi_layout.setVisibility(View.VISIBLE);
        } else if (Float.parseFloat(bodyVo.getInfo().getBmi()) >= Float.parseFloat(bodyVo.getMeasure().getR1sd_bmi()) && Float.parseFloat(bodyVo.getInfo().getBmi()) < Float.parseFloat(bodyVo.getMeasure().getMax_bmi())) {
            four_mbi_layout.setVisibility(View.VISIBLE);
        } else {
            five_mbi_layout.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public int setLayoutResID() {
        return R.layout.activity_physical;
    }


    /**
     * Builds the four growth-chart pages and wires the first tab bar to the pager.
     */
    public void initChart1Date() {
        getLayoutInflater();
        LayoutInflater inflater = LayoutInflater.from(this);
        // All four pages inflate the same layout, and each one's chart is found by the same id
        // chart1 inside its own view, so the ids do not clash.
        view1 = inflater.inflate(R.layout.physicai_height_layout, null);
        chart1 = (LineChart) view1.findViewById(R.id.chart1);

        view2 = inflater.inflate(R.layout.physicai_height_layout, null);
        chart2 = (LineChart) view2.findViewById(R.id.chart1);
        view3 = inflater.inflate(R.layout.physicai_height_layout, null);
        chart3 = (LineChart) view3.findViewById(R.id.chart1);
        view4 = inflater.inflate(R.layout.physicai_height_layout, null);
        chart4 = (LineChart) view4.findViewById(R.id.chart1);


        viewList = new ArrayList<>();
        viewList.add(view1);
        viewList.add(view2);
        viewList.add(view3);
        viewList.add(view4);

        // This pager also gets setNoScroll(true); the band pager below is a plain ViewPager
        // without it.
        physicalViewPagerAdapter = new PhysicalViewPagerAdapter(PhysicalActivity.this, viewList);
        physical_viewpage.setAdapter(physicalViewPagerAdapter);
        physical_viewpage.setNoScroll(true);
        // Fills mTabEntities, which is shared with tabLayout_9, so it must not be cleared or
        // rebuilt before initChart2Date.
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i]));
        }
        tabLayout_8.setTabData(mTabEntities);
        // Tab clicks move the pager, and page changes move the tab back, which keeps the two in
        // step whichever one changes first.
        tabLayout_8.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                physical_viewpage.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        physical_viewpage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tabLayout_8.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @ViewInject(R.id.physical_viewpage)
    NoScrollViewPage physical_viewpage;
    private PhysicalViewPagerAdapter physicalViewPagerAdapter;
    private PhysicalViewPagerAdapter physicalAgeViewPagerAdapter;

    @ViewInject(R.id.physical_age_viewpage)
    ViewPager physical_age_viewpage;

    /**
     * Builds the four band pages and binds their layouts and labels to the per-metric fields that
     * RefireshAgeChart updates.
     */
    public void initChart2Date() {
        getLayoutInflater();
        LayoutInflater inflater = LayoutInflater.from(this);
        // Page 0 is height. Each page inflates the same layout, so the per-metric fields are told
        // apart only by which inflated view they were found in.
        ageview1 = inflater.inflate(R.layout.physicai_age_layout, null);

        one_layout = (LinearLayout) ageview1.findViewById(R.id.one_layout);
        two_layout = (LinearLayout) ageview1.findViewById(R.id.two_layout);
        three_layout = (LinearLayout) ageview1.findViewById(R.id.three_layout);
        four_layout = (LinearLayout) ageview1.findViewById(R.id.four_layout);
        five_layout = (LinearLayout) ageview1.findViewById(R.id.five_layout);
        value_txt1 = (TextView) ageview1.findViewById(R.id.value_txt1);
        value_txt2 = (TextView) ageview1.findViewById(R.id.value_txt2);
        value_txt3 = (TextView) ageview1.findViewById(R.id.value_txt3);
        value_txt4 = (TextView) ageview1.findViewById(R.id.value_txt4);
        value_txt5 = (TextView) ageview1.findViewById(R.id.value_txt5);


        // Page 1, weight. It reuses the same ids as page 0, looked up inside ageview2.
        ageview2 = inflater.inflate(R.layout.physicai_age_layout, null);
        one_weight_layout = (LinearLayout) ageview2.findViewById(R.id.one_layout);
        two_weight_layout = (LinearLayout) ageview2.findViewById(R.id.two_layout);
        three_weight_layout = (LinearLayout) ageview2.findViewById(R.id.three_layout);
        four_weight_layout = (LinearLayout) ageview2.findViewById(R.id.four_layout);
        five_weight_layout = (LinearLayout) ageview2.findViewById(R.id.five_layout);
        value_weight_txt1 = (TextView) ageview2.findViewById(R.id.value_txt1);
        value_weight_txt2 = (TextView) ageview2.findViewById(R.id.value_txt2);
        value_weight_txt3 = (TextView) ageview2.findViewById(R.id.value_txt3);
        value_weight_txt4 = (TextView) ageview2.findViewById(R.id.value_txt4);
        value_weight_txt5 = (TextView) ageview2.findViewById(R.id.value_txt5);

        ageview3 = inflater.inflate(R.layout.physicai_age_layout, null);
        one_head_layout = (LinearLayout) ageview3.findViewById(R.id.one_layout);
        two_head_layout = (LinearLayout) ageview3.findViewById(R.id.two_layout);
        three_head_layout = (LinearLayout) ageview3.findViewById(R.id.three_layout);
        four_head_layout = (LinearLayout) ageview3.findViewById(R.id.four_layout);
        five_head_layout = (LinearLayout) ageview3.findViewById(R.id.five_layout);
        value_head_txt1 = (TextView) ageview3.findViewById(R.id.value_txt1);
        value_head_txt2 = (TextView) ageview3.findViewById(R.id.value_txt2);
        value_head_txt3 = (TextView) ageview3.findViewById(R.id.value_txt3);
        value_head_txt4 = (TextView) ageview3.findViewById(R.id.value_txt4);
        value_head_txt5 = (TextView) ageview3.findViewById(R.id.value_txt5);


        // Page 3, BMI, bound to the "mbi" fields.
        ageview4 = inflater.inflate(R.layout.physicai_age_layout, null);

        one_mbi_layout = (LinearLayout) ageview4.findViewById(R.id.one_layout);
        two_mbi_layout = (LinearLayout) ageview4.findViewById(R.id.two_layout);
        three_mbi_layout = (LinearLayout) ageview4.findViewById(R.id.three_layout);
        four_mbi_layout = (LinearLayout) ageview4.findViewById(R.id.four_layout);
        five_mbi_layout = (LinearLayout) ageview4.findViewById(R.id.five_layout);
        value_mbi_txt1 = (TextView) ageview4.findViewById(R.id.value_txt1);
        value_mbi_txt2 = (TextView) ageview4.findViewById(R.id.value_txt2);
        value_mbi_txt3 = (TextView) ageview4.findViewById(R.id.value_txt3);
        value_mbi_txt4 = (TextView) ageview4.findViewById(R.id.value_txt4);
        value_mbi_txt5 = (TextView) ageview4.findViewById(R.id.value_txt5);


        ageviewList = new ArrayList<>();
        ageviewList.add(ageview1);
        ageviewList.add(ageview2);
        ageviewList.add(ageview3);
        ageviewList.add(ageview4);


        // A second adapter instance of the same class, so the two pagers keep separate view lists.
        physicalAgeViewPagerAdapter = new PhysicalViewPagerAdapter(PhysicalActivity.this, ageviewList);
        physical_age_viewpage.setAdapter(physicalAgeViewPagerAdapter);
        // Reuses the entries built in initChart1Date, so both tab bars show the same four titles.
        tabLayout_9.setTabData(mTabEntities);
        tabLayout_9.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                physical_age_viewpage.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        physical_age_viewpage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tabLayout_9.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Initial table with a dash for each measured value and 0 for each reference, shown until a
     * body response arrives.
     */
    public void initResultChart() {
        tableView.clearTableContents()
                .setHeader("类型", "测量值", "参考值")
                .addContent("身高", "--cm", "0cm")
                .addContent("体重", "--kg", "0kg")
                .addContent("头围", "--cm", "0cm")
                .addContent("BMI", "--", "0")
                .refreshTable();
    }

    /**
     * Rebuilds the table from bodyVo and does nothing until both the info and measure parts are
     * present.
     */
    public void refreshtableview() {
        if (bodyVo == null || bodyVo.getInfo() == null) {
            return;
        }
        if (bodyVo.getMeasure() == null) {
            return;
        }
        // A measured value of exactly the string "0.0" shows as a dash; any other string, such as
        // "0", is shown as is. The reference column uses the measure's lsd value for each metric,
        // with a unit added except for BMI.
        tableView.clearTableContents()
                .setHeader("类型", "测量值", "参考值")
                .addContent("身高", "0.0".equals(bodyVo.getInfo().getHeight()) ? "--cm" : bodyVo.getInfo().getHeight() + "cm", bodyVo.getMeasure().getLsd_height() + "cm")
                .addContent("体重", "0.0".equals(bodyVo.getInfo().getWeight()) ? "--kg" : bodyVo.getInfo().getWeight() + "kg", bodyVo.getMeasure().getLsd_weight() + "kg")
                .addContent("头围", "0.0".equals(bodyVo.getInfo().getHead()) ? "--cm" : bodyVo.getInfo().getHead() + "cm", bodyVo.getMeasure().getLsd_head() + "cm")
                .addContent("BMI", "0.0".equals(bodyVo.getInfo().getBmi()) ? "--" : bodyVo.getInfo().getBmi(), bodyVo.getMeasure().getLsd_bmi())
                .refreshTable();
    }

    /**
     * Styles the height chart. All four InitChart methods share one setup and differ only in the
     * left-axis range.
     */
    public void InitChart1() {
        chart1.setBackgroundColor(getResources().getColor(R.color.white));


        // Pink grid background inside the plot area on a white chart, with legend and description
        // hidden.
        chart1.setGridBackgroundColor(Color.rgb(252, 224, 232));

        chart1.setDrawGridBackground(true);
        chart1.getDescription().setEnabled(false);

        // Dragging stays on while both axis scalings and pinch zoom are off, so the user pans
        // through the curve at a fixed zoom.
        chart1.setDragEnabled(true);
        chart1.setScaleXEnabled(false);
        chart1.setScaleYEnabled(false);

        // Setting both the minimum and maximum to 10 fixes the visible window at 10 x units.
        chart1.setVisibleXRangeMinimum(10);//设置只能看到的最小范围
        chart1.setVisibleXRangeMaximum(10);//设置只能看到的最大范围
        chart1.setPinchZoom(false);//关闭双指缩放模式

        chart1.getLegend().setEnabled(false);
        chart1.zoom(5, 0, 5, 0);

        XAxis xAxis2 = chart1.getXAxis();
        xAxis2.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis2.setAvoidFirstLastClipping(false);
        xAxis2.setDrawAxisLine(true);
        xAxis2.setDrawLabels(true);
        xAxis2.setDrawGridLines(false);
        // The dash pattern only matters if grid lines are drawn, and they are turned off just
        // above.
        xAxis2.enableGridDashedLine(10f, 10f, 0f);
        // X values are months. Nonzero whole multiples of 12 are labelled in years and everything
        // else in months: 24 gives 24 / 12 = 2 with the 岁 suffix, 7 keeps 7 with 月, and 0 stays in
        // months because of the nonzero check.
        xAxis2.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                DecimalFormat mFormat = new DecimalFormat("");
                String monthStr = mFormat.format(value);
                if (value % 12 == 0 && value != 0) {
                    return mFormat.format(value / 12) + "岁";
                } else {
                    return monthStr + "月";
                }
            }
        });
        chart1.getAxisRight().setEnabled(false);
        YAxis leftAxis2 = chart1.getAxisLeft();
        //设置控件左边y轴的最大值和最小值
        leftAxis2.setAxisMaximum(140f);
        // The height axis is fixed at 40 to 140 with no right axis, so points outside that range
        // fall off the plot area.
        leftAxis2.setAxisMinimum(40f);
        leftAxis2.setAxisLineWidth(1f);
        leftAxis2.setAxisLineColor(getResources().getColor(R.color.black));
        leftAxis2.setLabelCount(10);
        leftAxis2.setDrawAxisLine(true);
        leftAxis2.setDrawZeroLine(true);//是否绘制0所在的网格线
        leftAxis2.setDrawGridLines(false);
        leftAxis2.enableGridDashedLine(10f, 10f, 0f);
    }

    /**
     * Styles the weight chart the same way as chart1.
     */
    public void InitChart2() {
        chart2.setBackgroundColor(getResources().getColor(R.color.white));
        chart2.setGridBackgroundColor(Color.rgb(252, 224, 232));

        chart2.setDrawGridBackground(true);
        chart2.getDescription().setEnabled(false);

        chart2.setDragEnabled(true);
        chart2.setScaleXEnabled(false);
        chart2.setScaleYEnabled(false);

        chart2.setVisibleXRangeMinimum(10);
        chart2.setVisibleXRangeMaximum(10);
        chart2.setPinchZoom(false);
        chart2.getLegend().setEnabled(false);
        chart2.zoom(5, 0, 5, 0);

        XAxis xAxis2 = chart2.getXAxis();
        xAxis2.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis2.setAvoidFirstLastClipping(false);
        xAxis2.setDrawAxisLine(true);
        xAxis2.setDrawLabels(true);
        xAxis2.setDrawGridLines(false);
        xAxis2.enableGridDashedLine(10f, 10f, 0f);
        xAxis2.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                DecimalFormat mFormat = new DecimalFormat("");
                String monthStr = mFormat.format(value);
                if (value % 12 == 0 && value != 0) {
                    return mFormat.format(value / 12) + "岁";
                } else {
                    return monthStr + "月";
                }
            }
        });
        chart2.getAxisRight().setEnabled(false);
        YAxis leftAxis2 = chart2.getAxisLeft();
        // The weight axis is fixed at 0 to 40.
        leftAxis2.setAxisMaximum(40f);
        leftAxis2.setAxisMinimum(0f);
        leftAxis2.setAxisLineWidth(1f);
        leftAxis2.setAxisLineColor(getResources().getColor(R.color.black));
        leftAxis2.setLabelCount(10);
        leftAxis2.setDrawAxisLine(true);
        leftAxis2.setDrawZeroLine(true);//是否绘制0所在的网格线
        leftAxis2.setDrawGridLines(false);
        leftAxis2.enableGridDashedLine(10f, 10f, 0f);


    }

    /**
     * Styles the head-circumference chart the same way as chart1.
     */
    public void InitChart3() {
        chart3.setBackgroundColor(getResources().getColor(R.color.white));

        chart3.setGridBackgroundColor(Color.rgb(252, 224, 232));

        chart3.setDrawGridBackground(true);
        chart3.getDescription().setEnabled(false);
        chart3.setDragEnabled(true);
        chart3.setScaleXEnabled(false);
        chart3.setScaleYEnabled(false);

        chart3.setVisibleXRangeMinimum(10);//最小可见范围
        chart3.setVisibleXRangeMaximum(10);
        chart3.setPinchZoom(false);

        chart3.getLegend().setEnabled(false);
        chart3.zoom(5, 0, 5, 0);

        XAxis xAxis2 = chart3.getXAxis();
        xAxis2.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis2.setAvoidFirstLastClipping(false);
        xAxis2.setDrawAxisLine(true);
        xAxis2.setDrawLabels(true);
        xAxis2.setDrawGridLines(false);
        xAxis2.enableGridDashedLine(10f, 10f, 0f);
        xAxis2.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                DecimalFormat mFormat = new DecimalFormat("");
                String monthStr = mFormat.format(value);
                if (value % 12 == 0 && value != 0) {
                    return mFormat.format(value / 12) + "岁";
                } else {
                    return monthStr + "月";
                }
            }
        });
        chart3.getAxisRight().setEnabled(false);
        YAxis leftAxis2 = chart3.getAxisLeft();
        // The head axis is fixed at 30 to 60.
        leftAxis2.setAxisMaximum(60f);
        leftAxis2.setAxisMinimum(30f);
        leftAxis2.setAxisLineWidth(1f);
        leftAxis2.setAxisLineColor(getResources().getColor(R.color.black));
        leftAxis2.setLabelCount(10);
        leftAxis2.setDrawAxisLine(true);
        leftAxis2.setDrawZeroLine(true);//是否绘制0所在的网格线
        leftAxis2.setDrawGridLines(false);
        leftAxis2.enableGridDashedLine(10f, 10f, 0f);

    }

    /**
     * Styles the BMI chart the same way as chart1.
     */
    public void InitChart4() {
        chart4.setBackgroundColor(getResources().getColor(R.color.white));


        chart4.setGridBackgroundColor(Color.rgb(252, 224, 232));

        chart4.setDrawGridBackground(true);
        chart4.getDescription().setEnabled(false);
        chart4.setDragEnabled(true);
        chart4.setScaleXEnabled(false);
        chart4.setScaleYEnabled(false);

        chart4.setVisibleXRangeMinimum(10);//最小可见范围
        chart4.setVisibleXRangeMaximum(10);
        chart4.setPinchZoom(false);


        chart4.getLegend().setEnabled(false);
        chart4.zoom(5, 0, 5, 0);

        XAxis xAxis4 = chart4.getXAxis();
        xAxis4.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis4.setAvoidFirstLastClipping(false);
        xAxis4.setDrawAxisLine(true);
        xAxis4.setDrawLabels(true);
        xAxis4.setDrawGridLines(false);
        xAxis4.enableGridDashedLine(10f, 10f, 0f);
        xAxis4.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                DecimalFormat mFormat = new DecimalFormat("");
                String monthStr = mFormat.format(value);
                if (value % 12 == 0 && value != 0) {
                    return mFormat.format(value / 12) + "岁";
                } else {
                    return monthStr + "月";
                }
            }
        });
        chart4.getAxisRight().setEnabled(false);
        YAxis leftAxis4 = chart4.getAxisLeft();
        // The BMI axis is fixed at 10 to 30.
        leftAxis4.setAxisMaximum(30f);
        leftAxis4.setAxisMinimum(10f);
        leftAxis4.setAxisLineWidth(1f);
        leftAxis4.setAxisLineColor(getResources().getColor(R.color.black));
        leftAxis4.setLabelCount(10);
        leftAxis4.setDrawAxisLine(true);
        leftAxis4.setDrawZeroLine(true);//是否绘制0所在的网格线
        leftAxis4.setDrawGridLines(false);
        leftAxis4.enableGridDashedLine(10f, 10f, 0f);

    }

    /**
     * @param type 1身高 2体重 3头围 4BMI
     */
    public void GetMeasure(final String type) {
        // Each of the four calls from onResume shows the dialog, and each response or failure
        // dismisses it.
        showDialog();
        PostParams params = new PostParams();
        // The type picks which metric's curves the server returns: 1 height, 2 weight, 3 head, 4
        // BMI, matching the chart chosen below.
        params.put("type", type);
        params.put("swiper", "1");
        params.put("token", sp.getStringValue("bbcat_token"));
        params.put("uid", sp.getStringValue("bbcat_uid"));
        HttpUtils.postJSONObject(activity, "https://v2.growth.example/api/body/getMeasure", params, new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject object) {
                dismissDialog();
                // Parses only the status wrapper first; nothing is drawn unless it reports
                // success.
                RespVo respVo = GsonTools.getVo(object.toString(), RespVo.class);
                if (respVo.isSuccess()) {
                    // Expects data.list to hold the min, l1sd, r1sd and max arrays. On a success
                    // response that lacks data or list, optJSONObject returns null and the chained
                    // call throws a NullPointerException.
                    List1 = GsonTools.getList(object.optJSONObject("data").optJSONObject("list").optJSONArray("min"), MeasureVo.class);
                    List2 = GsonTools.getList(object.optJSONObject("data").optJSONObject("list").optJSONArray("l1sd"), MeasureVo.class);
                    List3 = GsonTools.getList(object.optJSONObject("data").optJSONObject("list").optJSONArray("r1sd"), MeasureVo.class);
                    List4 = GsonTools.getList(object.optJSONObject("data").optJSONObject("list").optJSONArray("max"), MeasureVo.class);
                    // The log array sits directly under data, beside list rather than inside it.
                    List5 = GsonTools.getList(object.optJSONObject("data").optJSONArray("log"), MeasureVo.class);

                    // Passes the current bodyVo along with the lists, so it may be null when the
                    // body response has not arrived yet. Any type other than 1, 2 or 3 draws into
                    // chart4.
                    if ("1".equals(type)) {
                        MeasureMethod.setData(List1, List2, List3, List4, List5, chart1, bodyVo, "1");
                        chart1.invalidate();
                    } else if ("2".equals(type)) {
                        MeasureMethod.setData(List1, List2, List3, List4, List5, chart2, bodyVo, "2");
                        chart2.invalidate();
                    } else if ("3".equals(type)) {
                        MeasureMethod.setData(List1, List2, List3, List4, List5, chart3, bodyVo, "3");
                        chart3.invalidate();
                    } else {
                        MeasureMethod.setData(List1, List2, List3, List4, List5, chart4, bodyVo, "4");
                        chart4.invalidate();
                    }
                }

            }

            @Override
            public void doFailed() {
                dismissDialog();
            }
        });
    }

    public void GetBody() {
        // Builds its own SpUtil instead of using the field, so this request does not depend on the
        // sp field having been set.
        SpUtil sp = new SpUtil(activity, "sp_bbcat");
        PostParams params = new PostParams();
        params.put("token", sp.getStringValue("bbcat_token"));
        params.put("uid", sp.getStringValue("bbcat_uid"));
        HttpUtils.postJSONObject(activity, "https://v2.growth.example/api/body/getBody", params, new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject object) {
                // Dismisses the dialog even though this request never showed it itself; any
                // GetMeasure dialog still showing is closed here too.
                dismissDialog();
                RespVo respVo = GsonTools.getVo(object.toString(), RespVo.class);
                if (respVo.isSuccess()) {
                    // Replaces bodyVo only on success, so a failed request keeps the previous
                    // report on screen.
                    bodyVo = GsonTools.getVo(object.optJSONObject("data").toString(), BodyVo.class);
                    // Header first, then the bands, then the table. The last two each return early
                    // when the info or measure part is missing.
                    RefreshUI();
                    RefireshAgeChart();
                    refreshtableview();
                }

            }

            @Override
            public void doFailed() {
                dismissDialog();
            }
        });
    }

    //打开生长曲线说明页面
    @OnClick(value = {R.id.xiaoba_gotopormtal_btn})
    void jumpCopyright(View view) {
        // Opens a titled web page explaining the growth curves; the @OnClick binding ties this
        // method to that button id.
        activity.skip(TitleWebViewActivity.class, "http://v2.growth.example/baby/grow", "生长曲线说明");
    }
}
