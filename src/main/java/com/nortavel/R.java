package com.nortavel;

public final class R {
    public static final class array {
        public static final int camera_mode=0x7f040002;
        public static final int camera_options=0x7f040004;
        public static final int camera_values=0x7f040009;
        public static final int chesssizes=0x7f040000;
        public static final int confidence_options=0x7f040008;
        public static final int confidence_values=0x7f040007;
        public static final int default_options=0x7f040006;
        public static final int default_values=0x7f040005;
        public static final int image_sizes=0x7f040001;
        public static final int whitebalance=0x7f040003;
    }
    public static final class attr {
        public static final int preview_height=0x7f010001;
        public static final int preview_width=0x7f010000;
    }
    public static final class color {
        public static final int notepad_lines=0x7f060001;
        public static final int notepad_margin=0x7f060002;
        public static final int notepad_paper=0x7f060000;
        public static final int notepad_text=0x7f060003;
    }
    public static final class dimen {
        public static final int notepad_margin=0x7f070000;
    }
    public static final class drawable {
        public static final int add_new_item=0x7f020000;
        public static final int all_buttons=0x7f020001;
        public static final int android_locked_green=0x7f020002;
        public static final int android_locked_red=0x7f020003;
        public static final int android_unlocked=0x7f020004;
        public static final int facerecog_ico=0x7f020005;
        public static final int icon=0x7f020006;
        public static final int launcher=0x7f020007;
        public static final int lock_button=0x7f020008;
        public static final int remove_item=0x7f020009;
        public static final int shape1=0x7f02000a;
        public static final int shape2=0x7f02000b;
        public static final int shape3=0x7f02000c;
        public static final int shape4=0x7f02000d;
    }
    public static final class id {
        public static final int LinearLayout01=0x7f0a0001;
        public static final int adView=0x7f0a000f;
        public static final int calibtext=0x7f0a0000;
        public static final int camera_mode=0x7f0a0003;
        public static final int cancel_button=0x7f0a0020;
        public static final int cols=0x7f0a0006;
        public static final int editTraining=0x7f0a0010;
        public static final int entry=0x7f0a001d;
        public static final int entry2=0x7f0a001e;
        public static final int exit=0x7f0a000e;
        public static final int imageView1=0x7f0a0021;
        public static final int image_size=0x7f0a0002;
        public static final int label=0x7f0a001b;
        public static final int label2=0x7f0a001c;
        public static final int lock_button=0x7f0a0008;
        public static final int myEditText=0x7f0a0014;
        public static final int myListView=0x7f0a0015;
        public static final int ok=0x7f0a001f;
        public static final int password_button=0x7f0a000c;
        public static final int radioGroup1=0x7f0a0017;
        public static final int radio_facescan=0x7f0a0019;
        public static final int radio_mainscreen=0x7f0a0018;
        public static final int radio_password=0x7f0a001a;
        public static final int row=0x7f0a0012;
        public static final int rowDate=0x7f0a0011;
        public static final int rows=0x7f0a0005;
        public static final int scan_button=0x7f0a000a;
        public static final int scan_button2=0x7f0a000b;
        public static final int scan_button4=0x7f0a0009;
        public static final int settingsButton=0x7f0a000d;
        public static final int switch_cam=0x7f0a0022;
        public static final int vlenrollabel=0x7f0a0013;
        public static final int vlmodelabel=0x7f0a0016;
        public static final int vltext=0x7f0a0007;
        public static final int whitebalance=0x7f0a0004;
    }
    public static final class layout {
        public static final int calibrationviewer=0x7f030000;
        public static final int camerasettings=0x7f030001;
        public static final int chesssizer=0x7f030002;
        public static final int main=0x7f030003;
        public static final int preferences=0x7f030004;
        public static final int settings=0x7f030005;
        public static final int todolist_item=0x7f030006;
        public static final int vlenroll=0x7f030007;
        public static final int vlmode=0x7f030008;
        public static final int vlpass=0x7f030009;
        public static final int vlstart=0x7f03000a;
    }
    public static final class menu {
        public static final int camera_menu=0x7f090000;
    }
    public static final class string {
        public static final int add_new=0x7f050010;
        public static final int app_name=0x7f050005;
        public static final int calibration_not_enough=0x7f05000f;
        public static final int calibration_service_finished=0x7f05000d;
        public static final int calibration_service_label=0x7f05000e;
        public static final int calibration_service_started=0x7f05000b;
        public static final int calibration_service_stopped=0x7f05000c;
        public static final int camera_alert=0x7f050014;
        public static final int camera_mode_prompt=0x7f050003;
        public static final int camera_settings_label=0x7f050009;
        public static final int cancel=0x7f050012;
        public static final int chesspromptx=0x7f050000;
        public static final int chessprompty=0x7f050001;
        public static final int eula=0x7f050016;
        public static final int hello=0x7f050015;
        public static final int image_size_prompt=0x7f050002;
        public static final int menu_preferences=0x7f050018;
        public static final int patternlink=0x7f050008;
        public static final int patternsize=0x7f050006;
        public static final int patterntext=0x7f050007;
        public static final int remove=0x7f050011;
        public static final int settings_text=0x7f05000a;
        public static final int switch_cam=0x7f050013;
        public static final int updates=0x7f050017;
        public static final int whitebalance_prompt=0x7f050004;
    }
    public static final class style {
        public static final int ToDoTheme=0x7f080000;
    }
    public static final class styleable {
        public static final int[] CameraParams={
            0x7f010000, 0x7f010001
        };
        public static final int CameraParams_preview_height=1;
        public static final int CameraParams_preview_width=0;
    }
}
