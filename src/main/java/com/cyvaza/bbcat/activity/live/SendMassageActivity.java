/*
 * Shows a chat input panel with emoji support over a blank area and hands typed text back to the
 * caller. Tapping the blank area, pressing back or sending a message closes the screen with the
 * same slide-out animation. Only sending sets RESULT_OK, with the text in the "content" extra.
 * initBusiness sets the custom primary and emoji menus, registers two extra menu items and gives
 * the emoji menu its groups, all before calling inputMenu.init.
 */
package com.cyvaza.bbcat.activity.live;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.easemob.easeui.domain.EaseEmojicon;
import com.easemob.easeui.domain.EaseEmojiconGroupEntity;
import com.easemob.easeui.model.EaseDefaultEmojiconDatas;
import com.easemob.easeui.widget.EaseChatInputMenu;
import com.obdatia.networkapp.activity.BaseActivity;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.widget.LivePlayer.CustomChatPrimaryMenu;
import com.cyvaza.bbcat.widget.LivePlayer.CustomEmojiconMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SendMassageActivity extends BaseActivity {

    /**
     * Area outside the input panel; tapping it closes the screen without a result.
     */
    private View                      blank_view;
    protected EaseChatInputMenu       inputMenu;
    private   List< EaseEmojiconGroupEntity > emojiconGroupList        = new ArrayList<>();

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
    }

    @Override
    public int setLayoutResID() {
        return R.layout.activity_send_massage;
    }

    @Override
    public void initBusiness() {
        blank_view = findViewById( R.id.blank_view );
        blank_view.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                finish();
                overridePendingTransition( R.anim.mine_push_bottom_out, R.anim.mine_push_bottom_out );

            }
        } );
        inputMenu = ( EaseChatInputMenu ) findViewById( R.id.input_menu );
        registerExtendMenuItem();
        inputMenu.setCustomPrimaryMenu( new CustomChatPrimaryMenu( getActivity() ) );
        inputMenu.setCustomEmojiconMenu( new CustomEmojiconMenu( getActivity() ) );
        if ( emojiconGroupList == null ) {
            emojiconGroupList = new ArrayList<>();
        }
        // Adds a single emoji group, built from the library's default emoji data with ee_1 as its
        // icon.
        emojiconGroupList.add( new EaseEmojiconGroupEntity( R.drawable.ee_1, Arrays.asList( EaseDefaultEmojiconDatas.getData() ) ) );
        ( ( CustomEmojiconMenu ) inputMenu.getEmojiconMenu() ).init( emojiconGroupList );
        // Runs after the custom menus are set and the emoji menu has received its groups.
        inputMenu.init( null );
        inputMenu.setChatInputMenuListener( new EaseChatInputMenu.ChatInputMenuListener() {
            @Override
            public void onSendMessage( String content ) {     //发送消息
                // The caller reads the sent text from the "content" extra of the result intent.
                Intent intent = new Intent();
                intent.putExtra( "content", content );
                setResult( RESULT_OK, intent );
                finish();
                overridePendingTransition( R.anim.mine_push_bottom_out, R.anim.mine_push_bottom_out );
            }

            @Override
            public boolean onPressToSpeakBtnTouch( View view, MotionEvent motionEvent ) {   //语音
                // Returning true consumes the press-to-speak touch, and this handler records
                // nothing.
                return true;
            }

            @Override
            public void onBigExpressionClicked( EaseEmojicon emojicon ) {   //大表情

            }

            @Override
            public void shareonclicked() {   //分享

            }
        } );
    }

    /**
     * These three arrays are parallel: index i in each describes one extra menu item, and the loop
     * below takes its count from itemStrings, so all three must stay the same length.
     */
    protected int[] itemStrings   = { R.string.attach_take_pic, R.string.attach_picture };
    protected int[] itemdrawables = { R.drawable.ease_chat_takepic_selector, R.drawable.ease_chat_image_selector };
    protected int[] itemIds       = { ITEM_TAKE_PICTURE, ITEM_PICTURE };
    static final int ITEM_TAKE_PICTURE = 1;
    static final int ITEM_PICTURE = 2;
    /**
     * Each item is registered with a null click listener, so no click handler is attached to it
     * here.
     */
    protected void registerExtendMenuItem() {
        for ( int i = 0; i < itemStrings.length; i++ ) {
            inputMenu.registerExtendMenuItem( itemStrings[ i ], itemdrawables[ i ], itemIds[ i ], null );
        }
    }

    @Override
    public boolean dispatchKeyEvent( KeyEvent event ) {

        // Back closes the screen on any action other than key-up, and the event still goes on to
        // the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
                event.getAction() != KeyEvent.ACTION_UP){
            finish();
            overridePendingTransition( R.anim.mine_push_bottom_out, R.anim.mine_push_bottom_out );
        }
        return super.dispatchKeyEvent(event);

    }
}
