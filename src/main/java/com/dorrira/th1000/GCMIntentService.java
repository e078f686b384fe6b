/*
 * Turns Firebase push messages from recording devices into stored event records and a system
 * notification. onMessageReceived reads fixed data keys (date, time, channel, event code,
 * address). For the LPR, thermal, face and environment codes it also reads the XML "meta" value
 * through XMLParser, which fills an xmlEventItems and publishes it through
 * AppMain.setXmlLatestEvent. The handler then builds the type label and description strings and
 * hands them to AppMain.setNotiInfo. Last, sendNotification posts the notification, but only when
 * the app is not in the foreground. New registration tokens go straight to AppMain.setDeviceID.
 */
package com.dorrira.th1000;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import kr.co.telviren.lib.AppMain;
import kr.co.telviren.lib.nEventType;
import kr.co.telviren.lib.util.NetworkUtil;
import kr.co.telviren.lib.xmlEventItems;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class GCMIntentService extends FirebaseMessagingService {


    public static final String DEBUG_TAG = "GCMIntentService";
    public static final String SEND_ID = "YOUR_SENDER_ID";
    private Context mContext = null;

    /**
     * Holds the DOM tree of the most recent meta payload; XMLParser overwrites it on every call,
     * and it becomes null when that parse fails.
     */
    Document xmldoc = null;


    /**
     * The Android framework builds services through this no-argument constructor, so mContext
     * stays null on that path.
     */
    public GCMIntentService(){

    }

    public GCMIntentService(Context context){
        this.mContext = context;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }


    /**
     * Builds a notification whose title is the app name followed by the event type in brackets and
     * whose text is msg. Tapping it opens MainActivity with the extra EVENTCONNECT set to 2.
     */
    @SuppressWarnings({ "deprecation", "unused" })
    private void sendNotification(Context context, String msg, String evttype) {
        NotificationManager  notificationManager = null;
        Notification.Builder notiBuilder         = null;

        notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android 8.0 a notification needs a channel. Creating a channel again with the same
        // id does not add a second one, so doing this on every message keeps a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel( getString(R.string.default_notification_channel_id),
                    getString(R.string.default_notification_channel_name), NotificationManager.IMPORTANCE_HIGH);

            notificationManager.createNotificationChannel(channel);

            notiBuilder = new Notification.Builder(context, getString(R.string.default_notification_channel_id));
        }
        else
        {
            notiBuilder = new Notification.Builder(context);   // 버전 26 미만일 때
        }

        Intent notifyIntent = new Intent(context, MainActivity.class);
        notifyIntent.putExtra("EVENTCONNECT", 2);
        // SINGLE_TOP reuses a MainActivity already on top instead of stacking another copy.
        // NEW_TASK is required because the caller passes the service, not an activity, as the
        // context.
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_ONE_SHOT means the pending intent can fire only once.
        PendingIntent intent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_ONE_SHOT);

        Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.dingdong);

        notiBuilder
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name) + " [" + evttype + "]")
                .setContentText(msg)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(intent);

        // Asks AppMain whether the package AppMain reports is in the foreground, not the package
        // of the passed context.
        boolean fApp = AppMain.isForegroundApp(context, AppMain.getInstance().getPackageName());

        // Only show the notification while the app is in the background
        if( fApp == false ) {
            // Every post uses id 0, so a newer event replaces the previous notification instead of
            // adding another.
            notificationManager.notify(0, notiBuilder.build());
        }
    }

    /**
     * Called when Firebase issues a new registration token. The token is logged and handed to
     * AppMain.setDeviceID together with the flag true.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Log.d("NEW_TOKEN", token);

        AppMain.getInstance().setDeviceID(token, true);

    }


    /**
     * Parses one push, builds the label and description strings, stores them through AppMain, and
     * asks sendNotification to show them. The order matters: XMLParser must fill the xmlEvent
     * fields before the format calls read them.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Every string starts empty and every number starts at zero. An event code that matches
        // none of the branches below still gets a notification, with an empty type label and the
        // stored description "UnKnown Push Message".
        String strEvnetType        = "";
        String strEventDesc        = "";
        String strNotiDescription  = "";
        String strPushDescription  = "";
        String strNoti             = "";

        String strAddr             = "";
        String strMeta             = "";
        int nDateYear              = 0;
        int nDateMonth             = 0;
        int nDateDay               = 0;
        int nTimeHour              = 0;
        int nTimeMin               = 0;
        int nTimeSec               = 0;
        int nChannel               = 0;
        int nEvent                 = 0;

        Log.d(DEBUG_TAG, "From: " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
            Log.d(DEBUG_TAG, "Message data payload: " + remoteMessage.getData());
        }

        if(remoteMessage.getNotification() != null)
            Log.d(DEBUG_TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody()); // 메시지 수신

        // Each of yy, mm, dd, hh, mn, ss, ch and event must be in the data map as decimal integer
        // text. Integer.parseInt throws on null or non-numeric input, and that ends the handler
        // before anything is stored or shown.
        nDateYear  = Integer.parseInt(remoteMessage.getData().get("yy"));
        nDateMonth = Integer.parseInt(remoteMessage.getData().get("mm"));
        nDateDay   = Integer.parseInt(remoteMessage.getData().get("dd"));
        nTimeHour  = Integer.parseInt(remoteMessage.getData().get("hh"));
        nTimeMin   = Integer.parseInt(remoteMessage.getData().get("mn"));
        nTimeSec   = Integer.parseInt(remoteMessage.getData().get("ss"));
        nChannel   = Integer.parseInt(remoteMessage.getData().get("ch"));
        nEvent     = Integer.parseInt(remoteMessage.getData().get("event"));
        strAddr    = remoteMessage.getData().get("addr");

        // When the address holds one or more '|' separators, only the part before the first one is
        // kept; for example "A|B|C" becomes "A".
        if(AppMain.getCharNumber(strAddr, '|') > 0){
            strAddr = strAddr.split("\\|")[0];
        }

        // Only these four event codes carry an XML meta value. All other codes are described from
        // the plain data keys alone.
        if( nEvent == nEventType.eMF_EVNT_LPR ||
            nEvent == nEventType.eMF_EVNT_THERMAL ||
            nEvent == nEventType.eMF_EVNT_FACE ||
            nEvent == nEventType.eMF_EVNT_ENVIR_SENSOR){
            strMeta       = remoteMessage.getData().get("meta");
            Log.d(DEBUG_TAG, "Message data meta data: " + strMeta); // 메시지의 메타데이터 출력
            xmlEventItems xmlEvent = new xmlEventItems();
            xmlEvent.eType = nEvent;
            // Date and time are packed as decimal digits: yyyymmdd for the date, and hhmmss for
            // the time. For example, hour 9, minute 5, second 30 gives 90530.
            xmlEvent.eDate = nDateYear * 10000 + nDateMonth * 100 + nDateDay;
            xmlEvent.eTime = nTimeHour * 10000 + nTimeMin * 100 + nTimeSec;
            xmlEvent.pAddress = strAddr;
            xmlEvent.eCh = nChannel;
            // If the meta text does not parse, XMLParser returns at once, so the type-specific
            // fields read below keep whatever values xmlEventItems starts with.
            XMLParser(strMeta, xmlEvent);

            if( nEvent == nEventType.eMF_EVNT_LPR ){
                strEvnetType = this.getResources().getString(R.string.evt_lpr);
                strEventDesc = String.format("[%04d-%02d-%02d %02d:%02d:%02d] %s[CH:%d PLATE:%s TYPE:%s]",
                        nDateYear, nDateMonth, nDateDay, nTimeHour, nTimeMin, nTimeSec,
                        strEvnetType, nChannel, xmlEvent.lprPlate, xmlEvent.lprType);
                // LPR events store an empty push description; the plate and type appear only in
                // the formatted event line.
                strPushDescription = "";
            }
            else if( nEvent == nEventType.eMF_EVNT_THERMAL){
                strEvnetType = this.getResources().getString(R.string.evt_thermal);
                strEventDesc = String.format("[%04d-%02d-%02d %02d:%02d:%02d] %s[CH:%d %s%s℃ %s%s℃]",
                        nDateYear, nDateMonth, nDateDay, nTimeHour, nTimeMin, nTimeSec,
                        strEvnetType, nChannel, getString(R.string.cur_temp), xmlEvent.thermalCurrent, getString(R.string.set_temp), xmlEvent.thermalSetting);
                // Each push description is a list of NAME=value lines, each ending in a newline.
                strPushDescription = String.format("%s=%s\n%s=%s\n", "CUR_TEMP", xmlEvent.thermalCurrent,
                                                                     "SET_TEMP", xmlEvent.thermalSetting);
            }
            else if(nEvent == nEventType.eMF_EVNT_FACE){
                strEvnetType = this.getResources().getString(R.string.evt_face);
                // matched_rate has already been divided by ten in XMLParser, and %.1f prints one
                // decimal place, so a sent value of 873 shows as 87.3%.
                strEventDesc = String.format("[%04d-%02d-%02d %02d:%02d:%02d] %s[CH:%d %s%s (%.1f%%)]",
                        nDateYear, nDateMonth, nDateDay, nTimeHour, nTimeMin, nTimeSec,
                        strEvnetType, nChannel, getString(R.string.txt_face_name), xmlEvent.matched_name, xmlEvent.matched_rate);
                strPushDescription = String.format("%s=%s\n%s=%s\n%s=%s\n", "MATCHED_NAME", xmlEvent.matched_name,
                                                                            "MATCHED_RATE", xmlEvent.matched_rate,
                                                                            "MATCHED_GROUP", xmlEvent.matched_group);
            }
            else if(nEvent == nEventType.eMF_EVNT_ENVIR_SENSOR){
                String strUnit;

                // Sub types: 0 temperature, 1 humidity, 2 co2, 3 tvoc, 4 pm2.5, 5 pm10.0
                if( xmlEvent.eSubType == 0 ){
                    // eSubType comes from XMLParser's mapping of the etype text to 0 through 5.
                    // The rule text read from the same event element is appended to the label.
                    strEvnetType = getResources().getString(R.string.evt_envi_temper) + " " + xmlEvent.rule +")";
                    strUnit = "℃";
                }
                else if( xmlEvent.eSubType == 1 ){
                    strEvnetType = getResources().getString(R.string.evt_envi_humidity) + " " + xmlEvent.rule +")";
                    strUnit = "%";
                }
                else if( xmlEvent.eSubType == 2 ){
                    strEvnetType = getResources().getString(R.string.evt_envi_co2) + " " + xmlEvent.rule +")";
                    strUnit = "ppb";
                }
                else if( xmlEvent.eSubType == 3 ){
                    strEvnetType = getResources().getString(R.string.evt_envi_tvoc) + " " + xmlEvent.rule +")";
                    strUnit = "ppm";
                }
                else if( xmlEvent.eSubType == 4 ){
                    strEvnetType = getResources().getString(R.string.evt_envi_pm25) + " " + xmlEvent.rule +")";
                    strUnit = "㎍/㎥";
                }
                else if( xmlEvent.eSubType == 5 ){
                    strEvnetType = getResources().getString(R.string.evt_envi_pm10) + " " + xmlEvent.rule +")";
                    strUnit = "㎍/㎥";
                }
                else{
                    // Any other sub type gets the generic environment label without the rule text,
                    // plus a single-space unit.
                    strEvnetType = getResources().getString(R.string.evt_environment);
                    strUnit = " ";
                }

                // The same unit string follows both the current and the setting value.
                strEventDesc = String.format("[%04d-%02d-%02d %02d:%02d:%02d] %s [CH:%d  %s %s%s  %s %s%s]",
                        nDateYear, nDateMonth, nDateDay, nTimeHour, nTimeMin, nTimeSec,
                        strEvnetType,nChannel,
                        getString(R.string.evt_envi_curvalue), xmlEvent.curValue, strUnit,
                        getString(R.string.evt_envi_setvalue), xmlEvent.setValue, strUnit);

                strPushDescription = String.format("%s=%s\n%s=%s\n", "CUR_VAL", xmlEvent.curValue,
                                                                     "SET_VAL", xmlEvent.setValue);
            }
        }

        // Fills the type label for event codes that carry no meta, using the string resource for
        // each code.
        if (nEvent == nEventType.eMF_SYS_HDD_RECFAIL) {
            strEvnetType = this.getResources().getString(R.string.evt_recfail);
        }
        else if (nEvent == nEventType.eMF_EVNT_SENSOR) {
            strEvnetType = this.getResources().getString(R.string.evt_sensor);
        }
        else if (nEvent == nEventType.eMF_EVNT_MOTION) {
            strEvnetType = this.getResources().getString(R.string.evt_mot);
        }
        else if (nEvent == nEventType.eMF_EVNT_VLOSS) {
            strEvnetType = this.getResources().getString(R.string.evt_vidloss);
        }
        else if (nEvent == nEventType.eMF_EVNT_DISKFULL) {
            strEvnetType = this.getResources().getString(R.string.evt_diskfull);
        }

        // strNoti becomes the notification body: timestamp, channel and the trimmed source
        // address, whatever the event type.
        strNoti = String.format("[%04d-%02d-%02d %02d:%02d:%02d] CH[%d] From[%s]",
                nDateYear, nDateMonth, nDateDay, nTimeHour,nTimeMin,nTimeSec, nChannel, strAddr);



        // The stored description depends on the event group. Record-fail and disk-full leave out
        // the channel; sensor, motion and video loss include it; the four meta events reuse the
        // detailed line built above; anything else is marked unknown.
        if (nEvent == nEventType.eMF_SYS_HDD_RECFAIL ||
            nEvent == nEventType.eMF_EVNT_DISKFULL){
            strNotiDescription = String.format("[%04d-%02d-%02d %02d:%02d:%02d] %s",
                    nDateYear, nDateMonth, nDateDay, nTimeHour,nTimeMin,nTimeSec,strEvnetType);
        }
        else if (nEvent == nEventType.eMF_EVNT_SENSOR ||
                 nEvent == nEventType.eMF_EVNT_MOTION ||
                 nEvent == nEventType.eMF_EVNT_VLOSS){
            strNotiDescription = String.format("[%04d-%02d-%02d %02d:%02d:%02d] %s(CH:%d)",
                    nDateYear, nDateMonth, nDateDay, nTimeHour, nTimeMin, nTimeSec, strEvnetType, nChannel);
        }
        else if (nEvent == nEventType.eMF_EVNT_LPR ||
                 nEvent == nEventType.eMF_EVNT_THERMAL ||
                 nEvent == nEventType.eMF_EVNT_FACE ||
                 nEvent == nEventType.eMF_EVNT_ENVIR_SENSOR){
            strNotiDescription = strEventDesc;
        }
        else{
            strNotiDescription = "UnKnown Push Message";
        }

        // AppMain receives the record before the foreground check in sendNotification, so it is
        // stored even when no notification is shown.
        AppMain.getInstance().setNotiInfo( nDateYear, nDateMonth, nDateDay,
                    nTimeHour, nTimeMin, nTimeSec,
                    nChannel, nEvent, strAddr,
                    strNotiDescription, strPushDescription);

        // The service itself is the context, and the type label ends up in the notification title.
        sendNotification(this, strNoti, strEvnetType);
    }

    /**
     * Parses the meta XML into xmlEvent. The event type chooses which element name to read, an
     * optional time value refines the timestamp, and each matching element's children are copied
     * into fields. The filled event is then published through AppMain.setXmlLatestEvent. On a
     * parse failure it returns early and publishes nothing.
     */
    private void XMLParser(String meta, xmlEventItems xmlEvent){
        NodeList nList;
        Node nNode;
        Element eElement;
        String tag = "";
        xmldoc = convertStringToXMLDocument(meta);

        if(xmldoc == null){
            return;
        }

        // normalize merges adjacent text nodes, so getTextContent returns each value in one piece.
        xmldoc.getDocumentElement().normalize();
        System.out.println("Root element :" + xmldoc.getDocumentElement().getNodeName());

        // reqType is set to 1, 2, 3 or 4 by event kind, and tag names the elements the loop below
        // reads.
        if( xmlEvent.eType == nEventType.eMF_EVNT_LPR ){
            xmlEvent.reqType = 1;
            tag = "lpr";
        }
        else if( xmlEvent.eType == nEventType.eMF_EVNT_THERMAL ){
            xmlEvent.reqType = 2;
            tag = "thermal";
        }
        else if( xmlEvent.eType == nEventType.eMF_EVNT_FACE ){
            xmlEvent.reqType = 3;
            tag = "meta";
        }
        else if( xmlEvent.eType == nEventType.eMF_EVNT_ENVIR_SENSOR ){
            xmlEvent.reqType = 4;
            // For environment events the element name is not fixed: it is the text of etype inside
            // the first event element. For example, etype "humidity" makes the loop read humidity
            // elements. An event element must hold both etype and rule children for these reads.
            nList = xmldoc.getElementsByTagName("event");
            nNode = nList.item(0); //event
            if (nNode != null)
                tag = ((Element) nNode).getElementsByTagName("etype").item(0).getTextContent();
            else
                tag = "";

            if(nNode != null)
                xmlEvent.rule = ((Element) nNode).getElementsByTagName("rule").item(0).getTextContent();
        }

        // An optional <xml><time> value adds milliseconds: the digits after the first '.' are the
        // fraction of a second, so a time ending ".250" or ".25" adds 250 to eTimestamp.
        nNode = xmldoc.getElementsByTagName("xml").item(0);
        if(nNode != null)
            nNode = ((Element) nNode).getElementsByTagName("time").item(0);
        if(nNode != null){
            String time = nNode.getTextContent();
            if (time != null){
                String[] spliteTime = time.split("\\.");
                if(spliteTime.length > 1){
                    // Appending "00" pads a short fraction so substring(0, 3) always has three
                    // characters: "5" becomes "500", and "1234" is cut to "123".
                    xmlEvent.eMilsec = Integer.parseInt((spliteTime[1] + "00").substring(0, 3));
                    // eTimestamp is set only when a fractional part exists. It combines
                    // NetworkUtil.getTimeMilli of the packed date and time with the millisecond
                    // value.
                    xmlEvent.eTimestamp = NetworkUtil.getTimeMilli(xmlEvent.eDate, xmlEvent.eTime) + xmlEvent.eMilsec;
                }
            }
        }

        // Every element with this name anywhere in the document is visited. When several exist,
        // each one writes the same xmlEvent fields, so the last element's values are kept.
        nList = xmldoc.getElementsByTagName(tag);
        System.out.println("----------------------------");

        for (int i = 0; i < nList.getLength(); i++) {

            nNode = nList.item(i);
            System.out.println("\nCurrent Element :" + nNode.getNodeName());

            if (nNode.getNodeType() == Node.ELEMENT_NODE) {

                eElement = (Element) nNode;

                if( xmlEvent.eType == nEventType.eMF_EVNT_LPR){
                    // Inside an LPR element, plate, type and typename must be present, because
                    // item(0) is used without a check. desc is optional and defaults to empty.
                    xmlEvent.lprPlate = eElement.getElementsByTagName("plate").item(0).getTextContent();
                    xmlEvent.lprType = eElement.getElementsByTagName("type").item(0).getTextContent();

                    if( xmlEvent.lprType.equals("-4306948") ){
                        xmlEvent.lprType = "0";
                    }

                    xmlEvent.lprTypeName = eElement.getElementsByTagName("typename").item(0).getTextContent();

                    if(eElement.getElementsByTagName("desc").item(0) != null )
                        xmlEvent.lprDesc = eElement.getElementsByTagName("desc").item(0).getTextContent();
                    else
                        xmlEvent.lprDesc = "";

                    System.out.println("PLATE : " + xmlEvent.lprPlate);
                    System.out.println("TYPE : " + xmlEvent.lprType);
                    System.out.println("TYPE NAME: " + xmlEvent.lprTypeName);
                    System.out.println("LPR DESC : " + xmlEvent.lprDesc);
                }
                else if( xmlEvent.eType == nEventType.eMF_EVNT_THERMAL){
                    // All four thermal children must be present. Their values are kept as text, so
                    // the temperatures appear exactly as sent.
                    xmlEvent.thermalType = eElement.getElementsByTagName("type").item(0).getTextContent();
                    xmlEvent.thermalSetting = eElement.getElementsByTagName("setting").item(0).getTextContent();
                    xmlEvent.thermalCurrent = eElement.getElementsByTagName("current").item(0).getTextContent();
                    xmlEvent.thermalRule    = eElement.getElementsByTagName("rule").item(0).getTextContent();

                    System.out.println("TYPE : " + xmlEvent.thermalType);
                    System.out.println("SETTING : " + xmlEvent.thermalSetting);
                    System.out.println("CURRENT: " + xmlEvent.thermalCurrent);
                    System.out.println("RULE : " + xmlEvent.thermalRule);
                }
                else if(xmlEvent.eType == nEventType.eMF_EVNT_FACE){

                    // An empty matched text leaves nMatched unchanged instead of being parsed.
                    String strMatch = eElement.getElementsByTagName("matched").item(0).getTextContent();
                    if(strMatch.length() > 0)
                        xmlEvent.nMatched = Integer.parseInt(strMatch);

                    xmlEvent.matched_group = eElement.getElementsByTagName("db_id").item(0).getTextContent();

                    xmlEvent.matched_name = eElement.getElementsByTagName("name").item(0).getTextContent();
                    xmlEvent.matched_url = eElement.getElementsByTagName("url").item(0).getTextContent();

                    // The rate is sent in tenths of a percent
                    String strRate = eElement.getElementsByTagName("matched_rate").item(0).getTextContent();
                    // For example, 873 gives 87.3. Empty text keeps whatever rate the field
                    // already held.
                    if(strRate.length() > 0) xmlEvent.matched_rate = ((double)Integer.parseInt(strRate))/(double)10;

                    xmlEvent.ext1 = eElement.getElementsByTagName("ext1").item(0).getTextContent();
                    xmlEvent.ext2 = eElement.getElementsByTagName("ext2").item(0).getTextContent();
                    xmlEvent.ext3 = eElement.getElementsByTagName("ext3").item(0).getTextContent();
                    xmlEvent.ext4 = eElement.getElementsByTagName("ext4").item(0).getTextContent();
                    xmlEvent.ext5 = eElement.getElementsByTagName("ext5").item(0).getTextContent();

                    System.out.println("DATE TIME : " + xmlEvent.eDateTime);
                    System.out.println("CH : " + xmlEvent.eCh);
                    System.out.println("NAME : " + xmlEvent.matched_name);
                    System.out.println("GROUP : " + xmlEvent.matched_group);
                    System.out.println("RATE : " + xmlEvent.matched_rate);
                    System.out.println("URL : " + xmlEvent.matched_url);
                    System.out.println("INFO1 : " + xmlEvent.ext1);
                    System.out.println("INFO2 : " + xmlEvent.ext2);
                    System.out.println("INFO3 : " + xmlEvent.ext3);
                    System.out.println("INFO4 : " + xmlEvent.ext4);
                    System.out.println("INFO5 : " + xmlEvent.ext5);
                }
                else if( xmlEvent.eType == nEventType.eMF_EVNT_ENVIR_SENSOR){
                    // The etype name maps to eSubType 0 through 5. A name outside these six leaves
                    // eSubType as it was, and the caller then uses the generic label.
                    if(tag.equals("temperature")){
                        xmlEvent.eSubType = 0;
                    } else if(tag.equals("humidity")){
                        xmlEvent.eSubType = 1;
                    } else if(tag.equals("co2")){
                        xmlEvent.eSubType = 2;
                    } else if(tag.equals("tvoc")){
                        xmlEvent.eSubType = 3;
                    } else if(tag.equals("pm2.5")){
                        xmlEvent.eSubType = 4;
                    }
                    else if(tag.equals("pm10.0")){
                        xmlEvent.eSubType = 5;
                    }

                    xmlEvent.curValue = eElement.getElementsByTagName("current").item(0).getTextContent();
                    xmlEvent.setValue = eElement.getElementsByTagName("setting").item(0).getTextContent();

                    System.out.println("SUBTYPE : " + tag);
                    System.out.println("CUR : " + xmlEvent.curValue);
                    System.out.println("SET : " + xmlEvent.setValue);
                    System.out.println("RULE : " + xmlEvent.rule);
                }
            }
        }
        System.out.println("----------------------------");

        // This is reached whenever the parse succeeded. If no element matched the tag, the event
        // is still published, with only the header fields set by the caller and any timestamp from
        // the time value.
        AppMain.getInstance().setXmlLatestEvent(xmlEvent);
    }

    /**
     * Returns the parsed DOM tree. It returns null when the builder cannot be created or the text
     * cannot be parsed, including null input; the exception is printed and then swallowed.
     */
    private static Document convertStringToXMLDocument(String xmlString)
    {
        //Parser that produces DOM object trees from XML content
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

        //Reject DOCTYPE declarations where the parser supports it, so no external entities are resolved
        try
        {
            // A parser that does not support this feature throws ParserConfigurationException.
            // That exception is ignored, so parsing goes on with the factory defaults.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        }
        catch (ParserConfigurationException ignored) {
        }

        //API to obtain DOM Document instance
        DocumentBuilder builder = null;

        try
        {
            //Create DocumentBuilder
            builder = factory.newDocumentBuilder();

            //Parse the content to Document object
            Document doc = builder.parse(new InputSource(new StringReader(xmlString)));
            return doc;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
