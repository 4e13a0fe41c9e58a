/*
 * Shows toggles for two plugins backed by controller.setting.plugins and updates those flags when
 * the user flips a toggle. Turning a plugin on also prompts an install or opens the plugin.
 */
package com.free.hot.os.android.ui.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.ToggleButton;

import com.base.R;
import com.free.hot.cache.ViewerController;
import com.free.hot.os.android.util.PluginUtil;

public class ThirdPartyPluginPage extends ScrollView implements
        android.widget.CompoundButton.OnCheckedChangeListener {
    private ToggleButton pluginMxToggle;
    private ToggleButton pluginGoogleVoiceToggle;
    private ViewerController controller;

    public ThirdPartyPluginPage(Context context, ViewerController controller) {
        super(context);
        this.controller = controller;
        initView(context);
    }

    protected void initView(Context context) {
        final Context _context = getContext();
        final LayoutInflater inflater = (LayoutInflater) _context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.page_third_party_plugin, this, true);

        pluginMxToggle = (ToggleButton) this.findViewById(R.id.plugin_mx);
        // A toggle shows as on only when its setting is enabled and the plugin is installed, so an
        // enabled flag whose plugin is missing appears off. It is set before the listener is
        // attached, so building the page prompts nothing.
        pluginMxToggle.setChecked(controller.setting.plugins.mx && PluginUtil.isMoxiangPluginInstalled(_context));
        pluginMxToggle.setOnCheckedChangeListener(this);

        pluginGoogleVoiceToggle = (ToggleButton) this
                .findViewById(R.id.plugin_google_voice);
        pluginGoogleVoiceToggle
                .setChecked(controller.setting.plugins.voice
                        && PluginUtil.isDefaultPluginInstalled(_context));
        pluginGoogleVoiceToggle.setOnCheckedChangeListener(this);

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Context context = getContext();
        if (pluginMxToggle == buttonView) {
            // Turning on calls the PluginUtil action and then sets the flag; turning off only
            // clears the flag and leaves the plugin alone.
            if (isChecked) {
                PluginUtil.promptMoxiangPluginInstall(context);
                controller.setting.plugins.mx = true;
            } else {
                controller.setting.plugins.mx = false;
            }
        } else if (pluginGoogleVoiceToggle == buttonView) {
            if (isChecked) {
                PluginUtil.tryOpenPdfPlugin(context);
                controller.setting.plugins.voice = true;
            } else {
                controller.setting.plugins.voice = false;
            }
        }
    }
}
