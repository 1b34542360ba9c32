package com.melmerio.appsdk.api.engine;

import com.melmerio.appsdk.api.IRThermometer.IRThermometerHandler;
import com.melmerio.appsdk.api.NLDeviceScan.NLDeviceScanHandler;
import com.melmerio.appsdk.api.SerialPort.SerialPortHandler;
import com.melmerio.appsdk.api.authface.AuthFaceHandler;
import com.melmerio.appsdk.api.cards.At24cXXHandler;
import com.melmerio.appsdk.api.cards.At88scXXHandler;
import com.melmerio.appsdk.api.cards.ContactlessHandler;
import com.melmerio.appsdk.api.cards.DesfireHandler;
import com.melmerio.appsdk.api.cards.ICHandler;
import com.melmerio.appsdk.api.cards.MAGHandler;
import com.melmerio.appsdk.api.cards.MemCardHandler;
import com.melmerio.appsdk.api.cards.PICCHandler;
import com.melmerio.appsdk.api.cashboxdriver.CashBoxHandler;
import com.melmerio.appsdk.api.common.ApnHandler;
import com.melmerio.appsdk.api.common.CommHandler;
import com.melmerio.appsdk.api.devinform.DevinformHandler;
import com.melmerio.appsdk.api.dockled.dockledHandler;
import com.melmerio.appsdk.api.finger.FingerHandler;
import com.melmerio.appsdk.api.fiscal.FiscalHandler;
import com.melmerio.appsdk.api.hsm.HsmHandler;
import com.melmerio.appsdk.api.idcard.IDCardHandler;
import com.melmerio.appsdk.api.lcd.LcdHandler;
import com.melmerio.appsdk.api.location.LocationHandler;
import com.melmerio.appsdk.api.numkeyboard.NumKeyBoardHandler;
import com.melmerio.appsdk.api.ped.PedHandler;
import com.melmerio.appsdk.api.printer.PrinterHandler;
import com.melmerio.appsdk.api.rs232.Rs232Handler;
import com.melmerio.appsdk.api.scan.ScanHandler;
import com.melmerio.appsdk.api.scanEx.ScanExHandler;
import com.melmerio.appsdk.api.sign.SignHandler;
import com.melmerio.appsdk.api.sm.SmHandler;
import com.melmerio.appsdk.api.system.SystemHandler;
import com.melmerio.appsdk.api.taxcontrol.TaxControlHandle;
import com.melmerio.appsdk.api.upt.UptHandler;
import com.melmerio.appsdk.api.wifiprobe.WIFIProbeHandler;

/**
 * Entry binder of the SDK service (returned by SdkApiServices.onBind): one getter per device
 * handler, each call handing out a new handler binder. The last six return null: the service
 * serves no such handler.
 */
interface SdkApiEngine {
    PICCHandler getPiccHandler();
    MAGHandler getMagHandler();
    ICHandler getIcHandler();
    CommHandler getCommHandler();
    LcdHandler getLcdHandler();
    PedHandler getPedHandler();
    PrinterHandler getPrinterHandler();
    ScanExHandler getScanExHandler();
    UptHandler getUptHandler();
    Rs232Handler getRs232Handler();
    SystemHandler getSystemHandler();
    DevinformHandler getDevinformHandler();
    ScanHandler getScanHandler();
    HsmHandler getHsmHandler();
    SignHandler getSignHandler();
    TaxControlHandle getTaxControlHandle();
    At88scXXHandler getAt88scXXHandler();
    At24cXXHandler getAt24cXXHandler();
    ApnHandler getApnHandler();
    SmHandler getSmHandler();
    ContactlessHandler getContactlessHandler();
    WIFIProbeHandler getWifiProbeHandler();
    FingerHandler getFingerHandler();
    LocationHandler getLocationHandler();
    FiscalHandler getFiscalHandler();
    DesfireHandler getDesfireHandler();
    dockledHandler getdockledHandler();
    NLDeviceScanHandler getNLDeviceScanHandler();
    SerialPortHandler getSerialPortHandler();
    AuthFaceHandler getAuthFaceHandler();
    CashBoxHandler getCashBoxHandler();
    IDCardHandler getIDCardHandler();
    IRThermometerHandler getIRThermometerHandler();
    MemCardHandler getMemCardHandler();
    NumKeyBoardHandler getNumKeyBoardHandler();
}
