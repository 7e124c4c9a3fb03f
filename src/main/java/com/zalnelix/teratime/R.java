package com.zalnelix.teratime;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int btn_blue=0x7f020000;
        public static final int btn_color=0x7f020001;
        public static final int btn_green=0x7f020002;
        public static final int btn_koke=0x7f020003;
        public static final int btn_ltgray=0x7f020004;
        public static final int btn_ltgray_line=0x7f020005;
        public static final int btn_mego=0x7f020006;
        public static final int btn_red=0x7f020007;
        public static final int btn_web_green=0x7f020008;
        public static final int btn_web_red=0x7f020009;
        public static final int btn_white=0x7f02000a;
        public static final int btn_yellow=0x7f02000b;
        public static final int btn_yellow_line=0x7f02000c;
        public static final int ic_launcher=0x7f02000d;
    }
    public static final class id {
        public static final int NendAdIconLayout=0x7f080000;
        public static final int action_settings=0x7f080057;
        public static final int button1=0x7f08003d;
        public static final int button2=0x7f080045;
        public static final int button3=0x7f08003f;
        public static final int button4=0x7f080040;
        public static final int button5=0x7f080041;
        public static final int checkBox1=0x7f08003e;
        public static final int checkBox2=0x7f080044;
        public static final int eventbutton1=0x7f080004;
        public static final int eventbutton5=0x7f080005;
        public static final int eventeditText1=0x7f080003;
        public static final int eventtextView0=0x7f080001;
        public static final int eventtextView5=0x7f080002;
        public static final int listbutton1=0x7f080013;
        public static final int listbutton10=0x7f080034;
        public static final int listbutton11=0x7f080015;
        public static final int listbutton12=0x7f08001d;
        public static final int listbutton13=0x7f080025;
        public static final int listbutton14=0x7f08002d;
        public static final int listbutton15=0x7f080035;
        public static final int listbutton16=0x7f080016;
        public static final int listbutton17=0x7f08001e;
        public static final int listbutton18=0x7f080026;
        public static final int listbutton19=0x7f08002e;
        public static final int listbutton2=0x7f08001b;
        public static final int listbutton20=0x7f080036;
        public static final int listbutton21=0x7f080017;
        public static final int listbutton22=0x7f08001f;
        public static final int listbutton23=0x7f080027;
        public static final int listbutton24=0x7f08002f;
        public static final int listbutton25=0x7f080037;
        public static final int listbutton26=0x7f080018;
        public static final int listbutton27=0x7f080020;
        public static final int listbutton28=0x7f080028;
        public static final int listbutton29=0x7f080030;
        public static final int listbutton3=0x7f080023;
        public static final int listbutton30=0x7f080038;
        public static final int listbutton31=0x7f080019;
        public static final int listbutton32=0x7f080021;
        public static final int listbutton33=0x7f080029;
        public static final int listbutton34=0x7f080031;
        public static final int listbutton35=0x7f080039;
        public static final int listbutton4=0x7f08002b;
        public static final int listbutton5=0x7f080033;
        public static final int listbutton6=0x7f080014;
        public static final int listbutton7=0x7f08001c;
        public static final int listbutton8=0x7f080024;
        public static final int listbutton9=0x7f08002c;
        public static final int listcheckBox1=0x7f080007;
        public static final int listtextLv0=0x7f08000a;
        public static final int listtextLv1=0x7f08000b;
        public static final int listtextLv2=0x7f08000c;
        public static final int listtextLv3=0x7f08000d;
        public static final int listtextLv4=0x7f08000e;
        public static final int listtextLv5=0x7f08000f;
        public static final int listtextLv6=0x7f080010;
        public static final int listtextLv7=0x7f080011;
        public static final int listtextView0=0x7f080006;
        public static final int listtextView1=0x7f080012;
        public static final int listtextView2=0x7f08001a;
        public static final int listtextView3=0x7f080022;
        public static final int listtextView4=0x7f08002a;
        public static final int listtextView5=0x7f080032;
        public static final int listtextView6=0x7f080008;
        public static final int listtextView7=0x7f08003a;
        public static final int nend=0x7f080046;
        public static final int setbutton1=0x7f08004a;
        public static final int settextView0=0x7f080048;
        public static final int settextView1=0x7f080049;
        public static final int settextView2=0x7f08004b;
        public static final int subbutton1=0x7f080056;
        public static final int subbutton2=0x7f08004f;
        public static final int subbutton3=0x7f08004d;
        public static final int subbutton4=0x7f080050;
        public static final int subbutton5=0x7f080051;
        public static final int subbutton6=0x7f080052;
        public static final int subbutton7=0x7f080053;
        public static final int subbutton8=0x7f080054;
        public static final int subbutton9=0x7f080055;
        public static final int subtextView1=0x7f08004c;
        public static final int subtextView2=0x7f08004e;
        public static final int tableLayout1=0x7f080009;
        public static final int textView1=0x7f08003b;
        public static final int textView2=0x7f08003c;
        public static final int textView3=0x7f080042;
        public static final int textView4=0x7f080043;
        public static final int textView5=0x7f080047;
    }
    public static final class layout {
        public static final int activity_event=0x7f030000;
        public static final int activity_lists=0x7f030001;
        public static final int activity_main=0x7f030002;
        public static final int activity_setting=0x7f030003;
        public static final int activity_sub=0x7f030004;
    }
    public static final class menu {
        public static final int main=0x7f070000;
    }
    public static final class string {
        public static final int action_settings=0x7f050001;
        public static final int app_name=0x7f050000;
        public static final int blog=0x7f050011;
        public static final int blog_com=0x7f050013;
        public static final int chosa=0x7f05000b;
        public static final int eternal=0x7f050008;
        public static final int event=0x7f050004;
        public static final int game=0x7f050015;
        public static final int hp=0x7f050012;
        public static final int hyouka=0x7f050010;
        public static final int ichiran=0x7f050005;
        public static final int idDelete=0x7f05000a;
        public static final int kakusan=0x7f05000f;
        public static final int kidou=0x7f050009;
        public static final int left=0x7f050017;
        public static final int light=0x7f050016;
        public static final int lleft=0x7f050019;
        public static final int m15=0x7f05001b;
        public static final int m30=0x7f05001c;
        public static final int m45=0x7f05001d;
        public static final int meidou=0x7f05001a;
        public static final int notifi=0x7f050006;
        public static final int nows=0x7f05000c;
        public static final int repaints=0x7f050007;
        public static final int space=0x7f050018;
        public static final int tansyoku=0x7f05000e;
        public static final int todays=0x7f05000d;
        public static final int until_ato=0x7f050002;
        public static final int zi=0x7f050003;
        public static final int zidou=0x7f050014;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
