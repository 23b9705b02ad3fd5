/*
 * Shows the cooking steps of a food detail as a swipeable pager of step cover images, with the
 * description of the current step in a text view. The detail object and starting step index come
 * from getVo keys "0" and "1". One page is inflated per step, and a page listener keeps the
 * description in line with the selected page. A touch listener on the scroll view snaps it fully
 * down or fully up when the finger lifts, depending on whether it has been scrolled past 500
 * pixels.
 */
package com.cyvaza.bbcat.activity.food;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.adapter.PhysicalViewPagerAdapter;
import com.cyvaza.bbcat.api.ActionBarClickListener;
import com.cyvaza.bbcat.bean.FoodDetailVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.widget.CustomNestScrollView;
import com.cyvaza.bbcat.widget.TranslucentActionBar;

import java.util.ArrayList;
import java.util.List;

public class FoodStep1Activity extends SimpleActivity {

    /**
     * Index of the step shown first. It must be a valid index into the step list, because it is
     * used directly with get.
     */
    private int          position;
    private FoodDetailVo foodDetailVo;
    @ViewInject( R.id.actionbar )
    private TranslucentActionBar actionbar;
    @ViewInject( R.id.scrollview )
    private CustomNestScrollView scrollview;
    @ViewInject( R.id.viewpage )
    private ViewPager            viewpage;
    private List< View >              viewList      = new ArrayList<>();
    @ViewInject( R.id.tablayout )
    private TabLayout                 tablayout;
    private String[]                  mTitles       = new String[] { "1", "2", "3" };
    @ViewInject( R.id.txt_step )
    private TextView                  txt_step;
    /**
     * Used to post the fullScroll calls, so they run after the current touch event has been
     * processed rather than during it.
     */
    Handler handler = new Handler();
    /**
     * Set true when a touch ends or is cancelled, and false for every other touch action.
     */
    private boolean       up;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
    }

    @Override
    public int setLayoutResID() {
        return R.layout.activity_food_step1;
    }

    @Override
    public void initBusiness() {
        actionbar.setData( "", R.mipmap.ic_left_light, null, 0, null,
                new ActionBarClickListener() {
                    @Override
                    public void onLeftClick() {
                        finish();
                    }

                    @Override
                    public void onRightClick() {

                    }
                } );
        actionbar.setNeedTranslucent();
        // The status bar height is handed to the translucent action bar so its content can sit
        // below the system bar.
        actionbar.setStatusBarHeight( getStatusBarHeight() );
        // The caller must have stored a FoodDetailVo under "0" and an Integer under "1". The
        // second value is unboxed into an int.
        foodDetailVo = ( FoodDetailVo ) getVo( "0" );
        position = ( int ) getVo( "1" );
        // The first description is set by hand because the page listener is only registered after
        // setCurrentItem, so it does not fire for the starting page.
        txt_step.setText( foodDetailVo.getStep().get( position ).getDescription() );
        // Builds one pager view per step and loads each step's cover into it through Glide, after
        // SimpleUtils.getImageUrl turns the stored cover value into a loadable address.
        for ( int i = 0; i < foodDetailVo.getStep().size(); i++ ) {
            View view = getLayoutInflater().inflate( R.layout.step_item_layout, null );
            ImageView iv_cover = ( ImageView ) view.findViewById( R.id.img_cover );
            Glide.with( getApplicationContext() ).load(
                    SimpleUtils.getImageUrl( foodDetailVo.getStep().get( i ).getCover() ) ).into( iv_cover );
            viewList.add( view );
        }
        PhysicalViewPagerAdapter adapter = new PhysicalViewPagerAdapter( this, viewList );
        viewpage.setAdapter( adapter );
        tablayout.addTab( tablayout.newTab().setText( "" ) );
        tablayout.addTab( tablayout.newTab().setText( "" ) );
        tablayout.addTab( tablayout.newTab().setText( "" ) );
        // setupWithViewPager fills the tabs from the pager adapter, so the tab count follows the
        // number of step pages.
        tablayout.setupWithViewPager( viewpage );
        viewpage.setCurrentItem( position );
        viewpage.addOnPageChangeListener( new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) {

            }

            @Override
            public void onPageSelected( int position ) {
                txt_step.setText( foodDetailVo.getStep().get( position ).getDescription() );

            }

            @Override
            public void onPageScrollStateChanged( int state ) {

            }
        } );

        scrollview.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch( View v, MotionEvent event ) {
                // Snap example: if the view is released at scrollY 600 it scrolls to the bottom,
                // and if it is released at scrollY 300 it scrolls back to the top.
                if ( event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL ) {
                    up = true;
                    if ( scrollview.getScrollY() > 500 ) {
                        handler.post( new Runnable() {
                            @Override
                            public void run() {
                                scrollview.fullScroll( ScrollView.FOCUS_DOWN );
                            }
                        } );
                    } else {
                        handler.post( new Runnable() {
                            @Override
                            public void run() {
                                scrollview.fullScroll( ScrollView.FOCUS_UP );
                            }
                        } );
                    }
                } else {
                    up = false;
                }

                // Returning false lets the scroll view still handle the touch itself.
                return false;
            }
        } );
    }




    /**
     * Looks up the platform's status_bar_height dimension by name and returns its pixel size, or 0
     * if the resource is not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier( "status_bar_height", "dimen", "android" );
        if ( resourceId > 0 ) {
            result = getResources().getDimensionPixelSize( resourceId );
        }
        return result;
    }

}
