// Stand-in for the Pangle/CSJ ad SDK constants (com.bytedance.sdk.openadsdk.TTAdConstant), which is not
// rebuilt: only the reward-video scene the app names.
package com.bytedance.sdk.openadsdk;

public interface TTAdConstant {

    enum RitScenes {
        CUSTOMIZE_SCENES
    }
}
