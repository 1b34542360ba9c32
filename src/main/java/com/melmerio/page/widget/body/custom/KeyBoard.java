/*
 * Draws a PIN-entry keypad as a custom Android View: a title row, an optional amount row, a strip
 * of masked input boxes and a 4×3 grid of twelve buttons. onSizeChanged derives every rectangle
 * from the view size and picks the digit order, onDraw paints from those rectangles plus
 * inputCount and KEYVALUE, and onTouchEvent maps a released touch to a button, updates the
 * collected PIN and reports to the OnKeyBoardClickListener. Many settings are static (isIn,
 * pinStyleFixed, mPinLimit, the confirm labels, the pending Bundle, the forced size), so every
 * instance shares them. Text pushed through pedCanvasRefresh is applied on the next postInvalidate
 * or setValue.
 */
package com.melmerio.page.widget.body.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.melmerio.trans.api.SystemApi;
import com.melmerio.utils.CommonConvert;

import java.security.SecureRandom;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 密码键盘控件
 */
public class KeyBoard extends View implements IKeyBoard {

    /**
     * 输入框的位置信息集合
     */
    private RectF[] keyIn;
    /**
     * 功能按钮的位置信息集合
     */
    private RectF[] keyRectFs;
    /**
     * 标题位置信息
     */
    private RectF textRectFs;
    /**
     * 金额位置信息
     */
    private RectF amountRectFs;
    /**
     * Second amount line's area, built only when the amount contains a newline.
     */
    private RectF amountRectFs2;

    /**
     * The one Paint used for all drawing; style, color and text size are changed before each
     * shape, so each draw step must set what it needs.
     */
    private Paint p;
    /**
     * 控件的宽高
     */
    private float height, width;

    /**
     * Public and also overwritten from the pending Bundle by setValue and postInvalidate.
     */
    public int AmountColor = Color.BLACK;
    public int TitleColor = Color.BLACK;

    /**
     * 数字按钮的内容
     */
    private int[] number;
    /**
     * Button hit by the last touch: 1..12 for a button, 0 for a point outside every button, -1 at
     * init and after each release.
     */
    private int down;
    /**
     * Allowed PIN lengths checked when the confirm key is released; null accepts any length.
     */
    private static byte[] mPinLimit;
    /**
     * Time of the last accepted release, shared by all instances through isFastDoubleClick.
     */
    private static long mLastClickTime;
    /**
     * Pixel margin: taken twice off the height before the cell size is computed, and added as the
     * offset of the password boxes.
     */
    private static final int SIZE_ALIEN = 50;
    /**
     * Confirm-key labels are static, so a change made through a Bundle or clear shows on every
     * instance; isEnType picks which one is drawn.
     */
    private static String KEY_ENTER = "确定";
    private static String KEY_CONFIRM = "confirm";
    /**
     * 白色
     */
    private int white;
    /**
     * 灰色
     */
    private int gray;
    /**
     * 黑色
     */
    private int black;
    /**
     * Digits entered so far; cut to keyLen characters and emptied after each confirm.
     */
    private String KEYVALUE = "";
    private final String KEY_CANCEL = "取消";
    /**
     * Value delivered for key 10; the touch handler treats it as "remove the last character".
     */
    private final String KEY_CLEAR = "<";
    private final String KEY_DEL = "C";
    /**
     * While true, the next onSizeChanged builds a new digit order and sets it back to false, so
     * later resizes keep the same layout.
     */
    static boolean isIn = true;
    private OnKeyBoardClickListener mListener;
    private String amountLine1;
    private String amountLine2 = "";
    /**
     * One tenth of the keypad area's height, set in onSizeChanged; textMsgSize gets the same
     * value.
     */
    private int textSize;
    private int textMsgSize;
    /**
     * countBtn must equal rows × cell (4 × 3) because onSizeChanged places button i at column i %
     * cell, row i / cell.
     */
    private int countBtn = 12;
    private int rows = 4;
    private int cell = 3;
    /**
     * Number of password boxes and the maximum PIN length; 6 unless setKeyLen is called.
     */
    private int keyLen = 6;
    /**
     * Bytes decoded from delBitmapHex in each constructor; delBitmap is the image drawn on key 10.
     */
    private byte[] delBuf;
    private Bitmap delBitmap;
    /**
     * Static: true gives the fixed order 1..9 then 0 and also changes how number[] is indexed in
     * onDraw and onTouchEvent.
     */
    public static boolean pinStyleFixed;
    public static boolean isTextChange;
    /**
     * 当前点击次数
     */
    private int inputCount = 0;
    /**
     * PNG image data as hex, turned into delBitmap by the constructors.
     */
    private String delBitmapHex="89504E470D0A1A0A0000000D494844520000003B00000024080600000037A542FD0000000473424954080808087C0864880000086A494441546881D559ED73545719FFFDCEBD3759B24D4836402204024BDE20D94426404B6BEDE2D4D80CEE4E6258A73440B54E6DFBA1FACD0FFE07EA8CE34CBF68A7B54CA95558933A2266889649A5E3387622A394CD4B43584B20A5BC24D94DB2C9EEBDE7F14316061112B2BBA9FAFB78EF39E7797EE73CE739CF0B9125F6EFDFFFB28874027838DBB5561A66A61383C1E07AC3301E1391A7007873A8D38A81994C4A13FD22C983001E21592C221300CE034892D439D5320388884172B58878499602199C6C4B4B8B3B2F2FEF3111791AC03E001AC00D921F00F8A9D63A06C0CEA9E6194044F201D4933C0C60F96443A1509ED6FACB5AEB8324BF945E748EE449A5D4EB53535367E3F1B8CECFCF97DCABBF3CB8DDEE552E97CB129118B960C00F4CB6BDBDBDD4B6ED5D4AA96749EE161117C919006F017807C0B9DEDEDE9995517DF9088542741C278905CB03F08064DBDBDB4B4564B752AA13C0E3008A008C89C85F44E4B8D6FA6F5D5D5D532BA376EEB02459BFDFEF524AED10910E92070008804F49BE07E047A954EAE2891327663390CDF45A2B3DE736D4623FFD7EBFE9F1789A45E430808EF4E7190061C7715E514A7D74E2C489C472853637375BA150C8B55C5D0F1D3A54E0F7FB337E2E8DFBFD686D6D2D72BBDD8D8661BC40F289B4FB9E00704444DE314DF3C37038BC6CA281406093C7E3692519AAA9A9895754544C8F8E8ECE2F3627180CD63634340453A954BBDBED9EABAFAFBF16894416F5F8F5F5F596885400789CA417B8CFC90683C14297CBD5689AE63322D22222E522F23180DF28A58ED9B67D361C0E4F2F97280098A6F928C90E11E9340CE3507171F18EB6B6B6E2FB8DEFE8E8A8B62CEB2900CF8A48A788ECD55A576624FBEE0FCDCDCD16805A920100CF03B0485E05D0A794FAE1F4F4F4A59E9E9E454F62097C5E446A489603F8B6D61A22E2F8FDFE0FFAFAFAE66E0D0A8542462C165B2D22419221003B492600546BAD3703185CAEE0BB4FD6D8B06183D7B2AC43E9C7380FC0B488FC4A6BFDCAE8E8E83F7B7A7A9299F30492C9E4AB247F01603C2DFF80699ACF793C9EE63BEF632C165BE776BB5F24D909A04944E200DED55A1F9B9999399389ECDB8B8742A155F3F3F39B0CC37809400B806211B94EF2886DDBBF4D241223FDFDFDA96C880240341A1DABAAAA3A699AA62322CF935C2F227B01182525256C6B6BFB90E4E7007C95644844B692BC01E07DADF5EB8EE3FC23D3F7DC04803D7BF6AC4AA552B5966505010444A49CE42592EF8AC8F144223194AB80E1FCF9F34997CB35E8F57A138EE31401D847B25A445A482648BE0F6023803600F500AE89C87B24C38944E24FD95C21D3EFF79B4545459B487E05C07701B8017C2A22A7B5D63FB02CEB4A6F6F6F56A67B37FAFBFB535EAFF7E2FCFCFC8F5D2E1701B491AC06F09C883C0A6015C9CD0066019C11915F767777FF2E5BB9A6C7E3D940F299B4A72B223945F26DADF55B939393637D7D7D2B12D487C36107C054201078D534CD49922F92AC04504D52019802F047DBB67F363737F7D75CC854245F02F024800A9236806E113965DBF6E84A11BD037A7474F413A5D44500630084643E000B404244FEAE94FA385757E8BE1194CBE5FA2C3217D6D5D555A79FA2D52242004900A9748A5665184655201058930B61C6B66DDB3E02500C60338012005B48C61CC7192B2F2FBF198D46572411F7FBFDE6AE5DBB4A45E430C9AF036820392B2297D38EAA94E40E0036C91B3E9F6F7CA9A8E94EDC2B8232CACACA662CCB1A2339AB94DA09E021925B4896E4E7E79FF3F97CB39148C4C931573635356D1091EF90FC5AFA6463004E02F8098011925E112901B095642180EB05050597C6C7C71F68F3EF49361A8D6A8FC733EB76BB279552936921EB48AE514AADD75A8F6DDCB83176E1C285ACDFD85B443B3A3A7C4AA903243BB060515701F42AA55E4B2693674DD3BCACB5BE49B292A487E43A00EB0A0B0B276A6A6AA687868696BCC3F7240B00636363B6CFE79B9A9F9FBF6C18C66A926B016C12912D245386614CD5D4D4DC181E1ECE9A703018DCA1940A90DC2F227524AF923C4DF258341A3DD3D7D7375D56563659505070452945001E11D908609352CAAD949AAEABABBB393838B828E1FB9205804824623735354D88C8A88878486E4D936E504A25485E76BBDD37C7C7C7B3725CDBB76FFF9652AA0D4023C91911F9BD52EAEDAEAEAE3FDC32D16834AA070606E2CDCDCDFDB66D970028C3C26BD1A4948A29A52E4522914BCB25FB6FDE381C0E3BD168F4826DDB6F8AC89B0092225208E069A5D4CB5EAFB7B2B5B5352F1BB2002E61212A9A00F06BA5D46B24FF7C8F71FAE8D1A3B35AEB3700BC417218C0747AEECD4C04FF473E3B3E3EAE6B6B6BE3E9E0620E0B776A0D000F80F54AA92B3E9F6F2A1289641455555757C7945257010C90EC564A0D2C962E363434241CC799109111113907E0742291B8303232B268D8B8A819DF89A1A1A1E4962D5B26497E62188687E41A9215003693B46DDB9E6A6C6CBC9909E1E1E1E1C9DADADA2B2447BABBBB072291C8DC62E3239188F87CBEC9783C3E6A9AE6C8ECECECC553A74E2D994BDF8BECA245F27459E661002F0008902C0210D75A1F1191A396659D0B87C3296451175A298442A1558EE33C02E0FB249F041629CB000B8EA2ACACEC5A4141C1044953447690B4006C564AAD1191C1AAAAAAE95C78E95CE381CDF84E44A351BBAEAE6E8A648C0BD5E60A922522E201E0350CE36A4343C3442412C9A67A917364441600060707135555551396655D1791B55868279493DC0A40938C5756565E5BCA697C9658F69DBD1BA15028CF719C7D00BE49722F808700CC88C87111F9F9CCCCCCFF5AFB63B7887CEF56AB66D95DBC969616776161E13E11E9241944BAB105E076632B9D2AFE572122F9246F35B6760259B42C2DCB7A02C0412C34A1FF2F5A961991056E13FE02806F6061E7D6E646CD95C30339A87B616868283E3030707EFBF6EDA522B291E4865C2AB612F817CC27EA370E96B2450000000049454E44AE426082";
    /**
     * True when the amount contains "\n"; recomputed only in onSizeChanged.
     */
    private boolean isMultiLine = false;
    private int gmin = 0;
    private int gmax = 0;
    /**
     * Used for the screen-size query in onSizeChanged and for the Toast on a wrong PIN length.
     */
    private Context gContext=null;
    private boolean dispPwdBox = true;
    /**
     * onSizeChanged overwrites this from whether amount is empty, so the setter's value does not
     * survive a layout pass.
     */
    private boolean dispAmount = true;
    private boolean dispPwdInfo = true;
    private boolean isBeep = false;
    /**
     * 显示的消息
     */
    private String dispMsg = "";
    /**
     * 确认键是否显示英文
     */
    private boolean isEnType = false;
    /**
     * An empty amount hides the amount row and lets the keypad take its space.
     */
    private String amount = "";
    /**
     * Static pending update filled by pedCanvasRefresh and consumed by postInvalidate on any
     * instance.
     */
    private static Bundle bundle;

    /**
     * Each constructor decodes the delete image and then calls init, which must run before the
     * first onSizeChanged because it allocates keyRectFs and keyIn.
     */
    public KeyBoard(Context context) {
        super(context);
        delBuf = CommonConvert.hexStringToByte(delBitmapHex);
        delBitmap = BitmapFactory.decodeByteArray(delBuf, 0, delBuf.length);
        gContext = context;
        init();
    }

    public KeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        delBuf = CommonConvert.hexStringToByte(delBitmapHex);
        delBitmap = BitmapFactory.decodeByteArray(delBuf, 0, delBuf.length);
        gContext = context;
        init();
    }

    public KeyBoard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        delBuf = CommonConvert.hexStringToByte(delBitmapHex);
        delBitmap = BitmapFactory.decodeByteArray(delBuf, 0, delBuf.length);
        gContext = context;
        init();
    }

    /**
     * Setting true makes the next size change draw a fresh digit order.
     */
    public void setIsIn(boolean isIn) {
        KeyBoard.isIn = isIn;
    }

    public int getKeyLen() {
        return keyLen;
    }

    /**
     * 设置密码长度
     *
     * @param keyLen
     */
    public void setKeyLen(int keyLen) {
        // keyIn is reallocated empty; when the view already has a size, onSizeChanged is rerun so
        // onDraw finds keyIn[0] and keyIn[keyLen - 1] filled.
        this.keyLen = keyLen;
        keyIn = new RectF[keyLen];
        if (getWidth() > 0 || getHeight() > 0) {
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
            invalidate();
        }
    }

    /**
     * Takes effect for indexing at once, but the number[] order changes only when onSizeChanged
     * next regenerates it.
     */
    public static void setPinBoardFixed(boolean fixed) {
        pinStyleFixed = fixed;
    }

    public String getDispMsg() {
        return dispMsg;
    }

    public void setDispMsg(String dispMsg) {
        this.dispMsg = dispMsg;
    }

    public boolean isBeep() {
        return isBeep;
    }

    public void setBeep(boolean beep) {
        isBeep = beep;
    }

    public boolean isDispAmount() {
        return dispAmount;
    }

    public void setDispAmount(boolean dispAmount) {
        this.dispAmount = dispAmount;
    }

    public boolean isDispPwdInfo() {
        return dispPwdInfo;
    }

    public void setDispPwdInfo(boolean dispPwdInfo) {
        this.dispPwdInfo = dispPwdInfo;
    }

    public boolean isDispPwdBox() {
        return dispPwdBox;
    }

    public void setDispPwdBox(boolean dispPwdBox) {
        this.dispPwdBox = dispPwdBox;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * Only stores the text; the row split and the multi-line areas are rebuilt on the next
     * onSizeChanged.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setEnType(boolean enType) {
        isEnType = enType;
    }
    public void setgContext(Context context)
    {
        this.gContext=context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A nonzero forced width or height replaces the measured size with both static values, for
        // every instance.
        if (BWScreenWidth != 0 || BWScreenHeight != 0)
            setMeasuredDimension(BWScreenWidth, BWScreenHeight);

    }

    /**
     * Writes the static forced size read by onMeasure on the next measure pass.
     */
    public void setWidthHeight(int dispWidth, int dispHeight) {
        BWScreenWidth = dispWidth;
        BWScreenHeight = dispHeight;
    }

    private static int BWScreenWidth = 0;
    private static int BWScreenHeight = 0;

    /**
     * Lays out rows from the top: title (one cell), amount (one cell, if any), password boxes (one
     * cell plus margins), then four button rows in the rest. Example with h 1000 and an amount:
     * cellWidth = 900 / (4 × 1.4 + 3) ≈ 104.65, keyTop ≈ 209.3, top = (int)(209 + 104.65 + 100) =
     * 413, so the button area is 587 high, each row about 146.75 and textSize 58.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // number is null before the first layout, so a digit order is always built once.
        if (isIn || number == null) {
            number = getRandomNum();
            isIn = false;
        }
        width = w;
        if ("".equals(amount)) {
            dispAmount = false;
        } else {
            dispAmount = true;
        }
        // 标题、金额行数（金额不显示时为2，否则为3）
        int keyAndDisp = dispAmount ? 3 : 2;
        // Four button rows count 1.4 cells each, plus 2 or 3 cells for the rows above; h -
        // SIZE_ALIEN * 2 is integer math before the double division.
        float cellWidth = (float) ((h - SIZE_ALIEN * 2) / (rows * 1.4 + keyAndDisp));
        int top = (int) cellWidth;
        float keyTop;
        if (dispAmount) {
            keyTop = cellWidth + cellWidth;
        } else {
            keyTop = cellWidth;
        }
        if(dispPwdBox)
        {
            // Buttons start below the box strip: its top, one cell, and a margin on each side.
            top = (int) ((int) keyTop + cellWidth + SIZE_ALIEN * 2);
        }
        height = (int)(h-top);
        textSize=(int)(height/10);
        textMsgSize=textSize;
        textRectFs = new RectF(0,0,width,cellWidth);
        String regex = "\n";
        Pattern p = Pattern.compile(regex);
        Matcher mat = p.matcher(amount);
        this.isMultiLine= mat.find();
        if(isMultiLine){
            float top1 = cellWidth;
            float bottom1 = cellWidth*2;
            // The amount row is halved: first line in the upper half, the rest 2 pixels below the
            // middle.
            amountRectFs = new RectF(0,top1,width,top1+cellWidth/2);
            amountRectFs2=new RectF(0,top1+cellWidth/2+2,width,bottom1);
            // Everything after the first newline is joined without a separator, e.g. "A\nB\nC"
            // gives "A" and "BC".
            String[] amountLines =p.split(amount);
            amountLine1=amountLines[0];
            amountLine2="";
            for(int i = 1; i < amountLines.length; i++){
                amountLine2+=amountLines[i];
            }
        }
        else
            amountRectFs = new RectF(0,cellWidth,width,cellWidth+cellWidth);
        //并获取每个方格的RectF

        if(dispPwdBox){
            for (int i = 0; i < keyLen; i++) {
                int w1[]=new int[1];
                int h1[]=new int[1];
                // The screen height is read for every box; on an 854-high screen boxes start 10
                // pixels further left and end 10 further right.
                CommonConvert.GetScreenWidthAndHeight(gContext,w1,h1);
                if(h1[0]==854)
                {
                    // With width 720, each box is (720 - 100) / 6 ≈ 103.33 wide; i / keyLen is 0
                    // and (i + keyLen) / keyLen is 1 for every box, so all share one row one cell
                    // high.
                    keyIn[i] = new RectF((i % keyLen) * (width-SIZE_ALIEN*2) / keyLen  + SIZE_ALIEN+10-10, (i / keyLen) * cellWidth + keyTop + SIZE_ALIEN,((i % keyLen) + 1) * (width-SIZE_ALIEN*2) / keyLen  + SIZE_ALIEN+10, ((i+keyLen) / keyLen) * (cellWidth) + keyTop + SIZE_ALIEN);
                }else {
                    keyIn[i] = new RectF((i % keyLen) * (width-SIZE_ALIEN*2) / keyLen  + SIZE_ALIEN+10, (i / keyLen) * cellWidth + keyTop + SIZE_ALIEN,((i % keyLen) + 1) * (width-SIZE_ALIEN*2) / keyLen  + SIZE_ALIEN, ((i+keyLen) / keyLen) * (cellWidth) + keyTop + SIZE_ALIEN);
                }
            }
        }

        // Index 10, for example, lands at column 10 % 3 = 1 and row 10 / 3 = 3, the bottom middle;
        // (i + cell) / cell is the row below, giving the bottom edge.
        for (int i = 0; i < countBtn; i++) {
            keyRectFs[i] = new RectF(
                    (i % cell) * width / cell,
                    (i / cell) * height / rows + top,
                    ((i % cell) + 1) * width / cell,
                    ((i + cell) / cell) * height / rows + top);
        }
    }

    /**
     * Resets the touch state, allocates the rectangle arrays at their current sizes, and sets the
     * palette.
     */
    private void init() {
        p = new Paint();
        p.setAntiAlias(true);
        //初始化方格
        down = -1;
        keyRectFs = new RectF[countBtn];
        keyIn = new RectF[keyLen];
        white = Color.parseColor("#f8f7fa");
        gray = Color.parseColor("#939393");
        black = Color.parseColor("#3b3b3b");
        KEYVALUE = "";
        inputCount = 0;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //画布白色
        canvas.drawColor(white);
        //画长框
        if (dispPwdBox) {
        // Only one outline spanning the first to the last box is drawn; the boxes themselves are
        // not outlined.
        RectF rect = new RectF();
        // keyIn[0] and keyIn[keyLen-1] must already exist. They are built only in onSizeChanged
        // when dispPwdBox is true, and setKeyLen rebuilds them once the view has a size.
        rect.left = keyIn[0].left;
        rect.top = keyIn[0].top;
        rect.right = keyIn[keyLen - 1].right;
        rect.bottom = keyIn[keyLen - 1].bottom;
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.parseColor("#ffffff"));
        canvas.drawRect(rect, p);
        p.setStyle(Paint.Style.STROKE);
        p.setColor(Color.parseColor("#939393"));
        canvas.drawRect(rect, p);
        }

        for (int i = 0; i < countBtn; i++) {
            int num = i + 1;
            // Keys 10 (delete) and 12 (confirm) get a tinted fill, other keys white.
            if (num == 12||num==10) {
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.parseColor("#f6f5fa"));
                canvas.drawRect(keyRectFs[i], p);
            } else {
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.parseColor("#ffffff"));
                canvas.drawRect(keyRectFs[i], p);
            }
            p.setStyle(Paint.Style.STROKE);
            p.setColor(Color.parseColor("#939393"));
            canvas.drawRect(keyRectFs[i], p);
            p.setColor(black);
            if(num<=9){
                // With the fixed order key n shows number[n - 1]; with a random order it shows
                // number[n], leaving number[0] for key 11.
                if(pinStyleFixed)
                    drawText(canvas, "" + number[i], keyRectFs[i], textSize);
                else
                    drawText(canvas, "" + number[num], keyRectFs[i], textSize);
            }

            if (num == 10)//删除
                drawBitmap(canvas, delBitmap, keyRectFs[i], textSize);
            else if (num == 11)
            {
                if(pinStyleFixed)
                    drawText(canvas, "" + number[9], keyRectFs[i], textSize);
                else
                    drawText(canvas, "" + number[0], keyRectFs[i], textSize);
            }
            else if (num == 12)
            {
                if(isEnType)
                    drawText(canvas,KEY_CONFIRM, keyRectFs[i],textSize-2);
                else
                    drawText(canvas, KEY_ENTER, keyRectFs[i],textSize-2);
            }
        }

        // One dot is drawn in each of the first inputCount boxes.
        if(dispPwdBox){
            if(inputCount>0&&inputCount<=keyLen)
                for(int i=1;i<=inputCount;i++)
                {
                    drawText(canvas, "●", keyIn[i-1], textSize);
                }
        }
        // An empty title is replaced by the default prompt and stays stored in dispMsg;
        // "NULL_TEXT" hides the title.
        if("".equals(dispMsg)){
            dispMsg="请输入密码";
        }
        if(!dispMsg.equals("NULL_TEXT")) {
            // Title and amount colors are swapped in and out so the next draw gets the previous
            // color.
            int save = p.getColor();
            p.setColor(TitleColor);
            drawText(canvas, dispMsg, textRectFs,textMsgSize);
            p.setColor(save);
        }
        if(!"".equals(amount)){
            int save = p.getColor();
            p.setColor(AmountColor);
            if(isMultiLine)
            {
                drawText(canvas, amountLine1, amountRectFs,textMsgSize);
                drawText(canvas, amountLine2, amountRectFs2,textMsgSize);
            }else
                drawText(canvas, amount, amountRectFs,textMsgSize);
            p.setColor(save);
        }
    }

    /**
     * 画文字
     *
     * @param canvas
     * @param text
     * @param rectF
     */
    private void drawText(Canvas canvas, String text, RectF rectF,int size) {
        p.setTextSize(size);
        p.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetricsInt fontMetrics = p.getFontMetricsInt();
        int baseline = (int) (rectF.top + (rectF.bottom - rectF.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top);
        canvas.drawText(text, rectF.centerX(), baseline, p);
    }

    /**
     * 画图
     *
     * @param canvas
     * @param bitmap
     * @param rectF
     */
    private void drawBitmap(Canvas canvas, Bitmap bitmap, RectF rectF,int size) {
        // The image is centered horizontally and its bottom edge sits on a baseline from the
        // paint's current font metrics, so its height follows the last text size set on p.
        int h = bitmap.getHeight();//原图高度
        int w = bitmap.getWidth();//原图宽度
        Paint.FontMetricsInt fontMetrics = p.getFontMetricsInt();
        int baseline = (int) (rectF.top + (rectF.bottom - rectF.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top);
        int x = w / 2;
        int y = h;
        canvas.drawBitmap(bitmap, rectF.centerX() - x, baseline - y, p);
    }

    /**
     * 返回触摸点所在按键的序号（从1开始），不在任何按键内时返回0
     */
    private int getTouchRect(float x, float y){
        for (int i = 0; i < keyRectFs.length; i++) {
            if (x > keyRectFs[i].left && y < keyRectFs[i].bottom
                    && x < keyRectFs[i].right && y > keyRectFs[i].top) {
                return i+1;
            }
        }
        return 0;
    }

    private static final String TAG = "KeyBoard";

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // A press only records the key and redraws; all input handling happens on release.
        if (event.getAction()==MotionEvent.ACTION_DOWN) {
            down=getTouchRect(x, y);
            this.invalidate();
        } else if (event.getAction()==MotionEvent.ACTION_UP && !isFastDoubleClick()) {//避免快速重复点击
            down=getTouchRect(x, y);
            if (down != 0) {
                // The beep sounds even without a listener, but every state change below needs a
                // listener to be set.
                if(isBeep)
                    SystemApi.Beep_Api(0);
                if (mListener != null) {
                    String keyx = "";
                    // Digit keys map to number[] the same way onDraw does, so the delivered digit
                    // matches the label shown.
                    if(down >= 1&& down<=9)
                    {
                        if(pinStyleFixed)
                            keyx = ""+number[down-1];
                        else
                            keyx = ""+number[down];
                        inputCount+=1;
                    } else if (down == 10) {
                        if(inputCount>0)
                            inputCount-=1;
                        keyx = KEY_CLEAR;
                    }
                    else if (down == 11){

                        if(pinStyleFixed)
                            keyx = ""+number[9];
                        else
                            keyx = ""+number[0];
                        inputCount+=1;
                    }
                    // Key 12 leaves keyx empty, so the append below adds nothing for it.
                    if (KEY_DEL.equals(keyx))
                        KEYVALUE = "";
                    else if (KEY_CLEAR.equals(keyx)) {
                        if (KEYVALUE.length() > 0) {
                            KEYVALUE = KEYVALUE.substring(0, KEYVALUE.length() - 1);
                        }
                    } else {
                        if(down<13)
                            KEYVALUE += keyx;
                    }
                    // Caps the entry: with keyLen 6 a seventh digit makes inputCount 7, then it is
                    // set back to 6 and KEYVALUE keeps its first six characters.
                    if(inputCount>keyLen){
                        inputCount = keyLen;
                        KEYVALUE = KEYVALUE.substring(0,keyLen);
                    }
                    // Keys 1 to 11 report the new dot count; onKeyBoardClick then fires for every
                    // key, with "" for confirm.
                    if(down>=1&&down<=9 || down == 10||down==11)
                        mListener.onKeyClick(inputCount);
                    mListener.onKeyBoardClick(this, keyx);
                    // On confirm the length must appear in mPinLimit, if set: with {4, 6} and five
                    // digits a Toast is shown (length 1 is LENGTH_LONG) and onEnter is skipped.
                    // The entry is cleared either way.
                    if(down == 12)
                    {
                        if (mPinLimit != null) {
                            boolean pinNArr = true;
                            for (byte pinlen11 : mPinLimit) {
                                if (pinlen11 == inputCount) {
                                    pinNArr = false;
                                    break;
                                }
                            }
                            if(pinNArr)
                                Toast.makeText(gContext,"Illegal password length",1).show();
                            else {
                                release();
                                mListener.onEnter(KEYVALUE);
                            }
                        }else{
                            release();
                            mListener.onEnter(KEYVALUE);
                        }
                        inputCount = 0;
                        KEYVALUE = "";
                    }
                }
            }
            //释放时重绘界面，还原点击颜色
            down = -1;
            this.invalidate();
        }
        return true;
    }

    private void release(){
    }

    @Override
    public void enter() {
        mListener.onEnter(KEYVALUE);
    }

    public void setOnKeyBoardListener(OnKeyBoardClickListener l) {
        mListener = l;
    }

    /**
     * 生成0-9的随机数函数
     *
     * @return
     */
    private int[] getRandomNum() {
        Random ran = new SecureRandom();
        int[] s = new int[10];
        if(pinStyleFixed){
            for (int i = 0; i < 9; i++) {
                s[i] = i+1;
            }
            s[9] = 0;
            return s;
        }
        boolean flag = true, flag1 = true, flag2 = true;
        for (int i = 0; i < s.length; i++) {
            flag2 = true;
            while (flag2) {
                int x = ran.nextInt(10);
                if (x == 0 && flag1) {
                    flag2 = false;
                    flag1 = false;
                }
                for (int num : s) {
                    if (x == num) {
                        flag = false;
                        break;
                    }
                    flag = true;
                }
                if (flag) {
                    s[i] = x;
                    break;
                }
            }
        }
        return s;
    }

    /**
     * 快速点击判断
     *
     * @return 是否快速点击
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - mLastClickTime;
        if (Math.abs(timeD) < 100) {
            return true;
        }
        mLastClickTime = time;
        return false;
    }
    /**
     * Both labels read the bundle's "KEY_ENTER" entry; only their defaults differ.
     */
    public static void setKeyEnter(Bundle bd)
    {
        KEY_CONFIRM = bd.getString("KEY_ENTER", "confirm");
        KEY_ENTER = bd.getString("KEY_ENTER", "确定");
    }
    /**
     * Each byte is compared with the dot count when confirm is released.
     */
    public static void setmPinLimit(byte[] pinLimit)
    {
        mPinLimit = pinLimit;
    }
    /**
     * Only stores the bundle and raises isTextChange; nothing is redrawn until postInvalidate or
     * setValue runs.
     */
    public static void pedCanvasRefresh(Bundle bd)
    {
        Log.d("jdoe","bundle get");
        bundle=bd;
        isTextChange=true;
    }

    /**
     * Requires a pending bundle (a null one throws a NullPointerException) and, unlike
     * postInvalidate, leaves it pending.
     */
    public void setValue()
    {
        amount=bundle.getString("AMOUNT", amount);
        AmountColor=bundle.getInt("AMOUNT_COLOR", AmountColor);
        KEY_CONFIRM = bundle.getString("KEY_ENTER",KEY_CONFIRM);
        KEY_ENTER = bundle.getString("KEY_ENTER", KEY_ENTER);
        dispMsg=bundle.getString("TITLE", dispMsg);
        TitleColor = bundle.getInt("TITLE_COLOR", TitleColor);
    }
    @Override
    public void postInvalidate() {
        if(bundle!=null){
            amount=bundle.getString("AMOUNT", amount);
            Log.d("jdoe","AMOUNT"+amount);
            AmountColor=bundle.getInt("AMOUNT_COLOR", AmountColor);
            KEY_CONFIRM = bundle.getString("KEY_ENTER",KEY_CONFIRM);
            KEY_ENTER = bundle.getString("KEY_ENTER", KEY_ENTER);
            dispMsg=bundle.getString("TITLE", dispMsg);
            TitleColor = bundle.getInt("TITLE_COLOR", TitleColor);
            bundle = null;
        }
        super.postInvalidate();
    }

    /**
     * Resets the shared labels and pending bundle plus this view's text and colors; entered digits
     * and layout are not touched.
     */
    public void clear() {
        bundle=null;
        AmountColor = Color.BLACK;
        TitleColor = Color.BLACK;
        amount="";
        dispMsg="";
        KEY_CONFIRM="confirm";
        KEY_ENTER="确定";
    }
}
