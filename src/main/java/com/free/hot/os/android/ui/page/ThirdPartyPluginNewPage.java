/*
 * Shows a scrollable list of plugin toggles whose checked state reflects which plugins are
 * installed, and writes user changes into the global KJApplicationInfo.setting.plugins flags.
 * Tapping a row flips its toggle, which in turn runs onCheckedChanged, so rows and toggles share
 * one code path. The syncing flag is shared between syncPluginStates and onCheckedChanged: while
 * it is set, state changes are not treated as user choices. The third and fourth rows are hidden,
 * but their toggles are still synced and handled.
 */
package com.free.hot.os.android.ui.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.ToggleButton;

import com.base.R;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.util.PluginUtil;

public class ThirdPartyPluginNewPage extends ScrollView implements View.OnClickListener,
        android.widget.CompoundButton.OnCheckedChangeListener {

    private ViewGroup line1;
    private ViewGroup line2;
    private ViewGroup line3;
    private ViewGroup line4;

    private ToggleButton pluginMxToggle;
    private ToggleButton pluginGoogleVoiceToggle;
    private ToggleButton pluginAlipayToggle;
    private ToggleButton pluginTenpayToggle;

    /**
     * True only while syncPluginStates is setting the toggles from install states.
     */
    private boolean syncing;

    public ThirdPartyPluginNewPage(Context context) {
        super(context);
        initView(context);
    }

    protected void initView(Context context) {
        final Context _context = getContext();
        final LayoutInflater inflater = (LayoutInflater) _context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.page_third_party_plugin_new, this, true);

        line1 = (ViewGroup) this.findViewById(R.id.line1);
        line2 = (ViewGroup) this.findViewById(R.id.line2);

        line1.setOnClickListener(this);
        line2.setOnClickListener(this);

        line3 = (ViewGroup) this.findViewById(R.id.line3);
        line4 = (ViewGroup) this.findViewById(R.id.line4);
        line3.setOnClickListener(this);
        line4.setOnClickListener(this);
        // The two hidden rows keep their click listeners, but hidden views receive no taps.
        line3.setVisibility(View.GONE);
        line4.setVisibility(View.GONE);

        pluginMxToggle = (ToggleButton) this.findViewById(R.id.plugin_mx);
        pluginMxToggle.setOnCheckedChangeListener(this);

        pluginGoogleVoiceToggle = (ToggleButton) this
                .findViewById(R.id.plugin_google_voice);
        pluginGoogleVoiceToggle.setOnCheckedChangeListener(this);

        pluginAlipayToggle = (ToggleButton) this.findViewById(R.id.plugin_alipay);
        pluginAlipayToggle.setOnCheckedChangeListener(this);

        pluginTenpayToggle = (ToggleButton) this.findViewById(R.id.plugin_tenpay);
        pluginTenpayToggle.setOnCheckedChangeListener(this);

        // The listeners are attached above, but onCheckedChanged ignores the state changes that
        // the sync makes.
        syncPluginStates(_context);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Returning here keeps the sync from prompting installs or overwriting the stored plugin
        // flags.
        if (syncing) {
            return;
        }
        Context context = getContext();
        if (pluginMxToggle == buttonView) {
            // Checking the toggle calls the install prompt and then sets the flag; unchecking only
            // clears the flag.
            if (isChecked) {
                PluginUtil.promptMoxiangPluginInstall(context);
                KJApplicationInfo.setting.plugins.mx = true;
            } else {
                KJApplicationInfo.setting.plugins.mx = false;
            }
        } else if (pluginGoogleVoiceToggle == buttonView) {
            // Voice follows the same pattern: checking tries to open the plugin and then sets the
            // flag.
            if (isChecked) {
                PluginUtil.tryOpenPdfPlugin(context);
                KJApplicationInfo.setting.plugins.voice = true;
            } else {
                KJApplicationInfo.setting.plugins.voice = false;
            }
        } else if (pluginAlipayToggle == buttonView) {
            // the Alipay toggle changes no setting
        } else if (pluginTenpayToggle == buttonView) {
            if (isChecked) {
                PluginUtil.isTenpayPluginInstalled(context);
                KJApplicationInfo.setting.plugins.tenpay = true;
            } else {
                KJApplicationInfo.setting.plugins.tenpay = false;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.line1) {
            // setChecked with the flipped state fires onCheckedChanged, so a row tap has the same
            // effect as tapping the toggle.
            pluginMxToggle.setChecked(!pluginMxToggle.isChecked());
        } else if (v.getId() == R.id.line2) {
            pluginGoogleVoiceToggle.setChecked(!pluginGoogleVoiceToggle.isChecked());
        } else if (v.getId() == R.id.line3) {
            pluginAlipayToggle.setChecked(!pluginAlipayToggle.isChecked());
        } else if (v.getId() == R.id.line4) {
            pluginTenpayToggle.setChecked(!pluginTenpayToggle.isChecked());
        }
    }

    /**
     * Sets each toggle from whether its plugin is installed, not from the stored flags. The flag
     * is cleared at the end so that later user changes are handled. The method can be called again
     * to re-read install states.
     */
    public void syncPluginStates(Context context) {
        syncing = true;
        pluginMxToggle.setChecked(PluginUtil.isMoxiangPluginInstalled(context));
        pluginGoogleVoiceToggle.setChecked(PluginUtil.isDefaultPluginInstalled(context));
        pluginAlipayToggle.setChecked(PluginUtil.isAlipayPluginInstalled(context));
        pluginTenpayToggle.setChecked(PluginUtil.isTenpayPluginInstalled(context));
        syncing = false;
    }
}
