/*
 * Four inflated payment buttons act as a single-choice group, with the choice kept as an index in
 * selected and shown through the buttons' selected state. setSelect and onClick use the same
 * mapping: 0 for WeChat, 1 for Alipay, 2 for Tenpay and 3 for SMS. After a click, or after
 * setSelect with an applied index, exactly one button is selected. Clicks report the new index to
 * the optional PayChannelListener, while setSelect changes the state without notifying it. The SMS
 * button can be hidden, and while it is hidden setSelect(3) is ignored.
 */
package com.free.hot.os.android.ui.uicontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.base.R;

public class SinglePayChannalSelector extends LinearLayout implements View.OnClickListener{
    private Context context;
    private Button smsPayButton;
    private Button wxpayButton;
    private Button alipayButton;
    private Button tenpayButton;
    private final String channelNames[] = {"短信支付" , "支付宝快捷支付", "微信支付" ,"财付通账号支付"};

    /**
     * -1 means nothing has been chosen; it stays -1 until a click or an applied setSelect.
     */
    private int selected = -1; 
    //支付渠道选择监听
    private PayChannelListener channelListener;
    public SinglePayChannalSelector(Context context) {
        super(context);
        this.context = context;
        initViews();
    }
    
    public SinglePayChannalSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ctrl_paychannal_item, this,true);
        smsPayButton =(Button) findViewById(R.id.smspay);
        alipayButton=(Button) findViewById(R.id.alipay);
        tenpayButton=(Button) findViewById(R.id.tenpay);
        wxpayButton=(Button) findViewById(R.id.wxpay);
        smsPayButton.setOnClickListener(this);
        alipayButton.setOnClickListener(this);
        tenpayButton.setOnClickListener(this);
        wxpayButton.setOnClickListener(this);
    }

    //设置默认选择
    public void setSelect(int index) {
    	// Indices outside 0..3 match no case and leave everything unchanged; 3 is applied only
    	// while the SMS button is visible.
    	switch(index){
    	case 0:
    		selected = 0;
    		smsPayButton.setSelected(false);
    		alipayButton.setSelected(false);
    		tenpayButton.setSelected(false);
    		wxpayButton.setSelected(true);
    		break;
    	case 1:
    		selected = 1;
    		smsPayButton.setSelected(false);
    		alipayButton.setSelected(true);
    		tenpayButton.setSelected(false);
    		wxpayButton.setSelected(false);
    		break;
    	case 2:
    		selected = 2;
    		smsPayButton.setSelected(false);
    		alipayButton.setSelected(false);
    		tenpayButton.setSelected(true);
    		wxpayButton.setSelected(false);
    		break;
    	case 3:
    		if(smsPayButton.getVisibility() == View.VISIBLE){
    			selected = 3;
    			smsPayButton.setSelected(true);
    			alipayButton.setSelected(false);
    			tenpayButton.setSelected(false);
    			wxpayButton.setSelected(false);
    		}
    		break;
    	}
    }
    
    public int getSelect(){
    	return selected;
    }
    
    public void setOnChannalListener(PayChannelListener channelListener) {
        this.channelListener = channelListener;
    }
    
    public void setShowDefaut(boolean show){
    }

    @Override
    public void onClick(View v) {
    	// Example: tapping the Alipay button selects it, sets selected to 1, clears the other
    	// three buttons, then reports 1 to the listener.
    	int id = v.getId();
    	if(id == R.id.wxpay){
    		v.setSelected(true);
    		selected = 0;
    		alipayButton.setSelected(false);
    		smsPayButton.setSelected(false);
    		tenpayButton.setSelected(false);
    	}else if(id==R.id.alipay){
    		v.setSelected(true);
    		selected = 1;
    		tenpayButton.setSelected(false);
    		smsPayButton.setSelected(false);
    		wxpayButton.setSelected(false);
    	}else if(id == R.id.tenpay){
    		v.setSelected(true);
    		selected = 2;
    		alipayButton.setSelected(false);
    		smsPayButton.setSelected(false);
    		wxpayButton.setSelected(false);
    	}else if(id == R.id.smspay){
    		v.setSelected(true);
    		selected = 3;
    		alipayButton.setSelected(false);
    		tenpayButton.setSelected(false);
    		wxpayButton.setSelected(false);
    	}
    	// The listener is called after the button states are updated, so a getSelect call inside
    	// the callback already returns the new index.
    	if(channelListener!=null){
    		channelListener.onChannelSelected(selected);
    	}
    }
    
    public void setSmsPayBtnVisible(boolean visible){
    	// GONE removes the button from layout entirely; hiding it does not change selected or the
    	// button's selected flag.
    	if(visible){
    		smsPayButton.setVisibility(View.VISIBLE);
    	}else{
    		smsPayButton.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Receives the index mapping used by setSelect and getSelect.
     */
    public interface PayChannelListener
    {
        public void onChannelSelected(int payChannelIndex);
    }
}
