// Stand-in for com.smarteist.autoimageslider.SliderAnimations (smarteist AutoImageSlider, not
// served here): the page transitions SliderView.setSliderTransformAnimation accepts. Only a few
// of the real library's constants are kept.
package com.smarteist.autoimageslider;

public enum SliderAnimations {
    SIMPLETRANSFORMATION,
    FADETRANSFORMATION,
    DEPTHTRANSFORMATION,
    ZOOMOUTTRANSFORMATION
}
