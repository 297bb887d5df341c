package rep;

import java.util.ArrayList;
import java.util.List;

import util.Common;

import static util.XPrintF.xprintfn;

/**
 * Each constant is one device parameter keyed by a numeric wire id, and the constant also holds
 * that parameter's current value. decode(int) returns the first constant whose id matches, so ids
 * must stay unique.
 */
public enum Parameter {
    UNKNOWN(0),

    DEVICE_ID(10, Type.UINT32),

    // max 20 bytu !!, na pevne pametovem mistu
    // runtime = jen 19 znaku
    DEVICE_NAME(11, "", 20), // arg = max size, nemeni se za runtime

    RTC_SEC(12, Type.UINT32),

    TEST_TRIGGER(15, Type.UINT32),
    TEST_PARAM(16, Type.UINT32),

    DB_EVENT_ID(1013, Type.UINT32),      // dostavame jen, neposilame
    DB_FREE_RECORD(1014, Type.UINT32),   // dostavame jen, neposilame

    // returns [Celsius * 16]
    TEMPERATURE1(1016, Type.INT32),
    /**
     * Like TEMPERATURE1, this is read as Celsius * 16, so a value of 408 means 25.5 C.
     */
    TEMPERATURE2(1017, Type.INT32),

    // Defaults:
    // no alarm  >200 <1200
    // ALARM 1:  >100 < 200
    // ALARM 2:  >  0 < 100
    // TAMPER:          <=50
    TRIGGER_LEVEL_SHORT_LO(20, Type.UINT16, 0, 4000, 100),
    TRIGGER_LEVEL_SHORT_HI(21, Type.UINT16, 0, 4000, 300),

    TRIGGER_LEVEL_BREAK_LO(22, Type.UINT16, 0, 4000),
    TRIGGER_LEVEL_BREAK_HI(23, Type.UINT16, 0, 4000),

    TRIGGER_LEVEL_2EOL_LO(24, Type.UINT16, 0, 4000),
    TRIGGER_LEVEL_2EOL_HI(25, Type.UINT16, 0, 4000),

    TRIGGER_LEVEL_BAT_LO(26, Type.UINT16, 0, 15000),
    TRIGGER_LEVEL_BAT_HI(27, Type.UINT16, 0, 15000),

    /**
     * The value is in tens of ohms, so 47 means 470 ohm and the top of the range, 100, means 1000
     * ohm.
     */
    TRIGGER_2EOL_RESISTORS(30, Type.UINT8, 0, 100), // [ohm], zadavane v desitkach ohmu

    RADIO_BASE_FREQ(200, Type.UINT32, 150000000, 174000000), // [Hz]
    RADIO_FREQ_CORR(201, Type.INT32, -10000000, 10000000),   // [Hz]
    RADIO_FREQ_CORR_150(207, Type.INT32, -10000000, 10000000),   // [Hz]
    RADIO_FREQ_CORR_174(208, Type.INT32, -10000000, 10000000),   // [Hz]
    RADIO_BUSY_CHECK(204, Type.BOOL, 0, 1),                 // vypnout detekci kolize na rf komunikaci?
    RADIO_BUSY_THRESHOLD(205, Type.INT8, -100, 1),           // [dBm]
    RADIO_BUSY_TIMEOUT(206, Type.UINT16, 1, 600),            // [ms]  // jakou maximalni dobu (ms) po zahajeni cekani na volny kanal cekat pred vysilanim

    RADIO_RETRANS_ENABLED(297, Type.BOOL, 0, 1),
    RADIO_RETRANS_FREQ(298, Type.UINT32, 0, 175100000), // [Hz]
    RADIO_RETRANS_CODES(299, Type.UINT8, 0, 8),       // pocet kodu, ktere se retransmituji
    RADIO_RETRANS_DELAY(300, Type.UINT32, 0, 3600),   // [ms] cas, ktery ceka retansmiter mezi jednotlivymi vysilanymi kody
    RADIO_RETRANS_REPS(301, Type.UINT8, 0, 10),       // pocet retransmisi kazdeho kodu

    RADIO_LARS_PARITY(219, Type.UINT8, 0, 2),                // 0: odd, 1: even, else: disabled
    RADIO_PROTOCOL(220, Type.UINT8, 0, 1),                   // radio protocol: 0 = HT ; 1 = LaRS
    RADIO_SYSTEM_ID(221, Type.UINT32, 0, 7),                  // radio system id: 0-7
    /**
     * 0x1fff is 8191, the largest value that fits in 13 bits.
     */
    RADIO_TRANSMITTER_ID(222, Type.UINT32, 0, 0x1fff),        // radio transmitter id: 13 bits
    RADIO_GROUP_ID(223, Type.UINT8, 0, 0xF),                   // radio group id
    RADIO_CODES_PER_MESSAGE(230, Type.UINT8, 1, 30),           // max pocet kodu, ktere se daji dat do jedne zpravy (3/6)
    RADIO_ALARM_REPS(240, Type.UINT8, 1, 10),                 // max celkovy pocet kodu, ktere se daji "zpropagovat"
    RADIO_TEST_REPS(250, Type.UINT8, 1, 10),
    RADIO_ALARM_REP_DELAY(260, Type.UINT32, 0, 600),           // [s]
    RADIO_TEST_REP_DELAY(270, Type.UINT32, 0, 600000),         // [0.1s @64kHz]
    RADIO_ACC_ALARM_DELAY(271, Type.UINT32, 0, 600000),        // [0.1s @64kHz] // jak dlouho po prijmu zpravy o alarmu se maji vysilat akceptace
    POWER_NO_ACC_ALARM_DELAY(504, Type.UINT16, 0, 65535),      // [10 sec] kolik cyklu Power tasku se nebude provadet vysilani alarmu pri powerfailu, aby se ustabilizoval provoz radia
    RADIO_ALARM_RESETS_TEST(280, Type.BOOL, 0, 1),             // zda se resetuje cas posledniho testu pri seslani alarmu
    RADIO_TEMP_CODE(202, Type.UINT16, 0, 65535),              // dostavame jen, neposilame
    RADIO_COMMAND(203, Type.UINT16, 0, 65535),                // dostavame jen, neposilame
    RADIO_RCV_ENABLED(293, Type.UINT8, 0, 1),                  // povolit prijem alarmovych zprav z HT zarizeni?
    RADIO_RCV_STORE_CODES(294, Type.UINT8, 0, 1),              // zaznamenavat (ne potlacovat) alarmove LaRS kody prijate z radiove site?
    RADIO_ALARM_GROUP_TIME(302, Type.UINT16, 0, 600),         // doba skupinovani prepropagovanych zprav [1 sec]
    RADIO_RCV_RSSI_THRESHOLD(296, Type.INT8, -126, 127),         // prah pro prijem zpravy
    RADIO_RCV_RSSI(1203, Type.INT8, -126, 126),                 // pouze dostavame, neposilame // zde zaost 0.5
    RADIO_ADC_FWD_VOLTAGE(1200, Type.UINT16, 0, 10000),         // pouze dostavame, neposilame // dopredne napeti [V *10000]
    RADIO_ADC_REV_VOLTAGE(1201, Type.UINT16, 0, 10000),         // pouze dostavame, neposilame // zpetne napeti [V *10000]
    RADIO_SPIRIT_POWER(290, Type.INT8, -30, 4),              // vystupni vykon spiritu [dBm]

    RADIO_ALARM_MAX_PER_PERIOD(281, Type.UINT8, 0, 255),   // maximalni pocet odeslanych alarmu pro jeden vstup v uvedenem casovem obdobi (min. 1)
    RADIO_ALARM_MAX_PERIOD(282, Type.UINT16, 0, 65535),  // doba, pro kterou je omezen pocet vysilanych alarmu pro jeden vstup
    RADIO_ALARM_BLACKOUT(283, Type.UINT16, 0, 65535),      // doba, ktera se casovace neresetuji na cas posledni udalosti, kdyz radio neni blokovano

    // spolecna nastaveni vstupnich linek
    // basic input timing
    ALARM_TIMED_INPUTS_SENS(47, Type.UINT16, 1, 600), // sec
    ALARM_ARMING_DELAY(48, Type.UINT16, 0, 600),      // sec
    ALARM_DISARMING_DELAY(49, Type.UINT16, 0, 600),   // sec

    // LINE 0
    ALARM_LINE_TYPE_0(50, Type.UINT8, 0, 255, 0),   // DISABLED
    /**
     * The maximum of 6048000 tenths of a second is 604800 s, which is 7 days. The default of 10 is
     * 1 s.
     */
    ALARM_LINE_SENS_0(70, Type.UINT32, 0, 6048000, 10), // sensitivity [0,1s]
    ALARM_LINE_RETEVT_0(90, Type.BOOL, 0, 1, 0),
    ALARM_LINE_STATE_0(1110, Type.UINT8, 0, 5, 0), // pouze dostavame, neposilame
    ALARM_LINE_VOLTAGE_0(1130, Type.UINT16, 0, 4000, 0), // pouze dostavame, neposilame

    // LINE 1
    ALARM_LINE_TYPE_1(51, Type.UINT8, 0, 255, 0),   // DISABLED
    ALARM_LINE_SENS_1(71, Type.UINT32, 0, 6048000, 10), // sensitivity [0,1s]
    ALARM_LINE_RETEVT_1(91, Type.BOOL, 0, 1, 0),
    ALARM_LINE_STATE_1(1111, Type.UINT8, 0, 5, 0), // pouze dostavame, neposilame
    ALARM_LINE_VOLTAGE_1(1131, Type.UINT16, 0, 4000, 0), // pouze dostavame, neposilame

    // LINE 2
    ALARM_LINE_TYPE_2(52, Type.UINT8, 0, 255, 0),   // DISABLED
    ALARM_LINE_SENS_2(72, Type.UINT32, 0, 6048000, 10), // sensitivity [0,1s]
    ALARM_LINE_RETEVT_2(92, Type.BOOL, 0, 1, 0),
    ALARM_LINE_STATE_2(1112, Type.UINT8, 0, 5, 0), // pouze dostavame, neposilame
    ALARM_LINE_VOLTAGE_2(1132, Type.UINT16, 0, 4000, 0), // pouze dostavame, neposilame

    // LINE 3
    ALARM_LINE_TYPE_3(53, Type.UINT8, 0, 255, 0),   // DISABLED
    ALARM_LINE_SENS_3(73, Type.UINT32, 0, 6048000, 10), // sensitivity [0,1s]
    ALARM_LINE_RETEVT_3(93, Type.BOOL, 0, 1, 0),
    ALARM_LINE_STATE_3(1113, Type.UINT8, 0, 5, 0), // pouze dostavame, neposilame
    ALARM_LINE_VOLTAGE_3(1133, Type.UINT16, 0, 4000, 0), // pouze dostavame, neposilame

    // LINE 4
    ALARM_LINE_TYPE_4(54, Type.UINT8, 0, 255, 0),   // DISABLED
    ALARM_LINE_SENS_4(74, Type.UINT32, 0, 6048000, 10), // sensitivity [0,1s]
    ALARM_LINE_RETEVT_4(94, Type.BOOL, 0, 1, 0),
    ALARM_LINE_STATE_4(1114, Type.UINT8, 0, 5, 0), // pouze dostavame, neposilame
    ALARM_LINE_VOLTAGE_4(1134, Type.UINT16, 0, 4000, 0), // pouze dostavame, neposilame

    // LINE 5
    ALARM_LINE_TYPE_5(55, Type.UINT8, 0, 255, 0),   // DISABLED
    ALARM_LINE_SENS_5(75, Type.UINT32, 0, 6048000, 10), // sensitivity [0,1s]
    ALARM_LINE_RETEVT_5(95, Type.BOOL, 0, 1, 0),
    ALARM_LINE_STATE_5(1115, Type.UINT8, 0, 5, 0), // pouze dostavame, neposilame
    ALARM_LINE_VOLTAGE_5(1135, Type.UINT16, 0, 4000, 0), // pouze dostavame, neposilame

    // LINE 6
    ALARM_LINE_TYPE_6(56, Type.UINT8, 0, 255, 0),   // DISABLED
    ALARM_LINE_SENS_6(76, Type.UINT32, 0, 6048000, 10), // sensitivity [0,1s]
    ALARM_LINE_RETEVT_6(96, Type.BOOL, 0, 1, 0),
    ALARM_LINE_STATE_6(1116, Type.UINT8, 0, 5, 0), // pouze dostavame, neposilame
    ALARM_LINE_VOLTAGE_6(1136, Type.UINT16, 0, 4000, 0), // pouze dostavame, neposilame

    // LINE 7
    ALARM_LINE_TYPE_7(57, Type.UINT8, 0, 255, 0),   // DISABLED
    ALARM_LINE_SENS_7(77, Type.UINT32, 0, 6048000, 10), // sensitivity [0,1s]
    ALARM_LINE_RETEVT_7(97, Type.BOOL, 0, 1, 0),
    ALARM_LINE_STATE_7(1117, Type.UINT8, 0, 5, 0), // pouze dostavame, neposilame
    ALARM_LINE_VOLTAGE_7(1137, Type.UINT16, 0, 4000, 0), // pouze dostavame, neposilame

    // LARS kody pro ruzne typy alarmu
    ALARM_CODE_ACTIVE_LINE0(100, Type.UINT16, 0, 255),
    ALARM_CODE_ACTIVE_LINE1(101, Type.UINT16, 0, 255),
    ALARM_CODE_ACTIVE_LINE2(102, Type.UINT16, 0, 255),
    ALARM_CODE_ACTIVE_LINE3(103, Type.UINT16, 0, 255),
    ALARM_CODE_ACTIVE_LINE4(104, Type.UINT16, 0, 255),
    ALARM_CODE_ACTIVE_LINE5(105, Type.UINT16, 0, 255),
    ALARM_CODE_ACTIVE_LINE6(106, Type.UINT16, 0, 255),
    ALARM_CODE_ACTIVE_LINE7(107, Type.UINT16, 0, 255),

    ALARM_CODE_INACTIVE_LINE0(110, Type.UINT16, 0, 255),
    ALARM_CODE_INACTIVE_LINE1(111, Type.UINT16, 0, 255),
    ALARM_CODE_INACTIVE_LINE2(112, Type.UINT16, 0, 255),
    ALARM_CODE_INACTIVE_LINE3(113, Type.UINT16, 0, 255),
    ALARM_CODE_INACTIVE_LINE4(114, Type.UINT16, 0, 255),
    ALARM_CODE_INACTIVE_LINE5(115, Type.UINT16, 0, 255),
    ALARM_CODE_INACTIVE_LINE6(116, Type.UINT16, 0, 255),
    ALARM_CODE_INACTIVE_LINE7(117, Type.UINT16, 0, 255),

    ALARM_CODE_SHORTED_LINE0(120, Type.UINT16, 0, 255),
    ALARM_CODE_SHORTED_LINE1(121, Type.UINT16, 0, 255),
    ALARM_CODE_SHORTED_LINE2(122, Type.UINT16, 0, 255),
    ALARM_CODE_SHORTED_LINE3(123, Type.UINT16, 0, 255),
    ALARM_CODE_SHORTED_LINE4(124, Type.UINT16, 0, 255),
    ALARM_CODE_SHORTED_LINE5(125, Type.UINT16, 0, 255),
    ALARM_CODE_SHORTED_LINE6(126, Type.UINT16, 0, 255),
    ALARM_CODE_SHORTED_LINE7(127, Type.UINT16, 0, 255),

    ALARM_CODE_OPEN_LINE0(130, Type.UINT16, 0, 255),
    ALARM_CODE_OPEN_LINE1(131, Type.UINT16, 0, 255),
    ALARM_CODE_OPEN_LINE2(132, Type.UINT16, 0, 255),
    ALARM_CODE_OPEN_LINE3(133, Type.UINT16, 0, 255),
    ALARM_CODE_OPEN_LINE4(134, Type.UINT16, 0, 255),
    ALARM_CODE_OPEN_LINE5(135, Type.UINT16, 0, 255),
    ALARM_CODE_OPEN_LINE6(136, Type.UINT16, 0, 255),
    ALARM_CODE_OPEN_LINE7(137, Type.UINT16, 0, 255),


    ALARM_CODE_MAINS_OUT(140, Type.UINT16, 0, 255),
    ALARM_CODE_MAINS_OK(141, Type.UINT16, 0, 255),
    ALARM_CODE_BATTERY_BAD(142, Type.UINT16, 0, 255),
    ALARM_CODE_BATTERY_OK(143, Type.UINT16, 0, 255),
    ALARM_CODE_ACTIVE_TAMPER(144, Type.UINT16, 0, 255),
    ALARM_CODE_INACTIVE_TAMPER(145, Type.UINT16, 0, 255),
    ALARM_CODE_TEST(146, Type.UINT16, 0, 255),


    // power
    ALARM_MAINS_DELAY(150, Type.UINT16, 0, 65535), // [sec]
    ALARM_BAT_DELAY(151, Type.UINT16, 0, 65535),   // [sec]


    // device-stored codes (user-raprogrammable)
    RADIO_RETRANS_0(360, Type.UINT32, 0, 0xFFFFFFFFL),
    RADIO_RETRANS_1(361, Type.UINT32, 0, 0xFFFFFFFFL),
    RADIO_RETRANS_2(362, Type.UINT32, 0, 0xFFFFFFFFL),
    RADIO_RETRANS_3(363, Type.UINT32, 0, 0xFFFFFFFFL),
    RADIO_RETRANS_4(364, Type.UINT32, 0, 0xFFFFFFFFL),
    RADIO_RETRANS_5(365, Type.UINT32, 0, 0xFFFFFFFFL),
    RADIO_RETRANS_6(366, Type.UINT32, 0, 0xFFFFFFFFL),
    RADIO_RETRANS_7(367, Type.UINT32, 0, 0xFFFFFFFFL),
    RADIO_RETRANS_8(368, Type.UINT32, 0, 0xFFFFFFFFL),
    RADIO_RETRANS_9(369, Type.UINT32, 0, 0xFFFFFFFFL),
    RADIO_RETRANS_10(370, Type.UINT32, 0, 0xFFFFFFFFL),
    RADIO_RETRANS_11(371, Type.UINT32, 0, 0xFFFFFFFFL),
    RADIO_RETRANS_12(372, Type.UINT32, 0, 0xFFFFFFFFL),
    RADIO_RETRANS_13(373, Type.UINT32, 0, 0xFFFFFFFFL),
    RADIO_RETRANS_14(374, Type.UINT32, 0, 0xFFFFFFFFL),
    RADIO_RETRANS_15(375, Type.UINT32, 0, 0xFFFFFFFFL),
    RADIO_RETRANS_16(376, Type.UINT32, 0, 0xFFFFFFFFL),
    RADIO_RETRANS_17(377, Type.UINT32, 0, 0xFFFFFFFFL),
    RADIO_RETRANS_18(378, Type.UINT32, 0, 0xFFFFFFFFL),
    RADIO_RETRANS_19(379, Type.UINT32, 0, 0xFFFFFFFFL),

    // !! pokud neni nastaven typ OUTx, outx je inicializovan na NC !!
    // !! tzn. bez napajeni je vystup sepnut,
    // !! je-li typ OUTx == 0, je tento vystup pridelen jako RELAY
    // output repertoire:
    // 	0 ... rele
    // 	1 ... poruchy
    // 	2 ... alarmy
    // 	3 ... tampery
    //	4 ... podsvetleni
    //	5 ... zablokovana poplach (24h)
    // 	6 ... napajeci zdroj
    // 	7 ... vlastni podsvetleni
    //  8 ... transmitter running
    OUTPUT_1_TYPE(400, Type.UINT8, 0, 8),
    OUTPUT_2_TYPE(401, Type.UINT8, 0, 8),
    /**
     * The L suffix matters. Without it, 0xFFFFFFFF is the int -1, and max would become -1 instead
     * of 4294967295.
     */
    OUTPUT_1_DURATION(402, Type.UINT32, 0, 0xFFFFFFFFL), // [sec]
    OUTPUT_2_DURATION(403, Type.UINT32, 0, 0xFFFFFFFFL), // [sec]

    POWER_MAIN_VOLTAGE_TGT(500, Type.UINT16, 12000, 14000),  // [mV] 

    // nastaveni automaticke pouzdrobne kontroly baterii 
    POWER_BATT_TEST(501, Type.UINT8, 0, 1),            // automaticky test baterii [0-disable, 1-enable]
    POWER_BATT_OFF(502, Type.UINT8, 0, 1),             // pri deaktivaci banku na jedne strane je povolene vypnout i druhy bank [0-forbidden, 1-allowed]

    POWER_MAX_CURRENT(503, Type.UINT16, 250, 2000),           // [mA]

    // testovaci parametry // pouzivaji se pouze pri testech !!
    RADIO_TEST_FREQ1(600, Type.UINT32, 150000000, 174000000),            // [Hz] testing frequency
    RADIO_TEST_CORR1(601, Type.INT32, -10000000, 10000000),
    RADIO_TEST_POWER1(602, Type.INT8, -30, 4),
    RADIO_TEST_FREQ2(603, Type.UINT32, 150000000, 174000000),            // [Hz] testing frequency
    RADIO_TEST_CORR2(604, Type.INT32, -10000000, 10000000),
    RADIO_TEST_POWER2(605, Type.INT8, -30, 4),
    RADIO_TEST_FREQ3(606, Type.UINT32, 150000000, 174000000),            // [Hz] testing frequency
    RADIO_TEST_CORR3(607, Type.INT32, -10000000, 10000000),
    RADIO_TEST_POWER3(608, Type.INT8, -30, 4),
    RADIO_PERMANENT_TEST_MODE(609, Type.UINT8, 0, 1),          // trvalý alternativní frekvencní režim

    // frequencies-based correction
    // old spirit - only to lowest point (150 MHz)
    RADIO_CORR_FT_T0(700, Type.INT16, -1000, 1000), // prepocet tabulky na primou interpolaci [0.1 ppm] // T teplota
    RADIO_CORR_FT_T1(701, Type.INT16, -1000, 1000),
    RADIO_CORR_FT_T2(702, Type.INT16, -1000, 1000),
    RADIO_CORR_FT_T3(703, Type.INT16, -1000, 1000),
    RADIO_CORR_FT_T4(704, Type.INT16, -1000, 1000),
    RADIO_CORR_FT_T5(705, Type.INT16, -1000, 1000),
    RADIO_CORR_FT_T6(706, Type.INT16, -1000, 1000),
    RADIO_CORR_FT_T7(707, Type.INT16, -1000, 1000),

    RADIO_CORR_FT_F0(720, Type.INT32, -10000000, 10000000), // [Hz] // FT  frekvence
    RADIO_CORR_FT_F1(721, Type.INT32, -10000000, 10000000),
    RADIO_CORR_FT_F2(722, Type.INT32, -10000000, 10000000),
    RADIO_CORR_FT_F3(723, Type.INT32, -10000000, 10000000),
    RADIO_CORR_FT_F4(724, Type.INT32, -10000000, 10000000),
    RADIO_CORR_FT_F5(725, Type.INT32, -10000000, 10000000),
    RADIO_CORR_FT_F6(726, Type.INT32, -10000000, 10000000),
    RADIO_CORR_FT_F7(727, Type.INT32, -10000000, 10000000),

    // new Spirit
    RADIO_CORR_PF_F0(740, Type.UINT32, 150000000, 174000000), // [Hz] // PF predzradovaci frekvence
    RADIO_CORR_PF_F1(741, Type.UINT32, 150000000, 174000000),
    RADIO_CORR_PF_F2(742, Type.UINT32, 150000000, 174000000),
    RADIO_CORR_PF_F3(743, Type.UINT32, 150000000, 174000000),
    RADIO_CORR_PF_F4(744, Type.UINT32, 150000000, 174000000),
    RADIO_CORR_PF_F5(745, Type.UINT32, 150000000, 174000000),
    RADIO_CORR_PF_F6(746, Type.UINT32, 150000000, 174000000),
    RADIO_CORR_PF_F7(747, Type.UINT32, 150000000, 174000000),

    RADIO_CORR_PF_P0(760, Type.INT16, -1000, 1000), // prepocet tabulky na interpolaci [0.1 ppm]
    RADIO_CORR_PF_P1(761, Type.INT16, -1000, 1000),
    RADIO_CORR_PF_P2(762, Type.INT16, -1000, 1000),
    RADIO_CORR_PF_P3(763, Type.INT16, -1000, 1000),
    RADIO_CORR_PF_P4(764, Type.INT16, -1000, 1000),
    RADIO_CORR_PF_P5(765, Type.INT16, -1000, 1000),
    RADIO_CORR_PF_P6(766, Type.INT16, -1000, 1000),
    RADIO_CORR_PF_P7(767, Type.INT16, -1000, 1000),

    // voltages-based correction
    // new Spirit
    RADIO_CORR_PV_V0(780, Type.UINT16, 8000, 20000), // [mV] // PV P vykon
    RADIO_CORR_PV_V1(781, Type.UINT16, 8000, 20000),
    RADIO_CORR_PV_V2(782, Type.UINT16, 8000, 20000),
    RADIO_CORR_PV_V3(783, Type.UINT16, 8000, 20000),
    RADIO_CORR_PV_V4(784, Type.UINT16, 8000, 20000),
    RADIO_CORR_PV_V5(785, Type.UINT16, 8000, 20000),
    RADIO_CORR_PV_V6(786, Type.UINT16, 8000, 20000),
    RADIO_CORR_PV_V7(787, Type.UINT16, 8000, 20000),

    RADIO_CORR_PV_P0(800, Type.INT16, -1000, 1000), // prepocet tabulky na interpolaci [0.1 ppm]
    RADIO_CORR_PV_P1(801, Type.INT16, -1000, 1000),
    RADIO_CORR_PV_P2(802, Type.INT16, -1000, 1000),
    RADIO_CORR_PV_P3(803, Type.INT16, -1000, 1000),
    RADIO_CORR_PV_P4(804, Type.INT16, -1000, 1000),
    RADIO_CORR_PV_P5(805, Type.INT16, -1000, 1000),
    RADIO_CORR_PV_P6(806, Type.INT16, -1000, 1000),
    RADIO_CORR_PV_P7(807, Type.INT16, -1000, 1000),

    // temperatures-based correction - obecna (shared)
    POWER_CURR_TEMP_T0(820, Type.INT16, -500, 1500), // [0.1 C] // teploty T
    POWER_CURR_TEMP_T1(821, Type.INT16, -500, 1500),
    POWER_CURR_TEMP_T2(822, Type.INT16, -500, 1500),
    POWER_CURR_TEMP_T3(823, Type.INT16, -500, 1500),
    POWER_CURR_TEMP_T4(824, Type.INT16, -500, 1500),
    POWER_CURR_TEMP_T5(825, Type.INT16, -500, 1500),
    POWER_CURR_TEMP_T6(826, Type.INT16, -500, 1500),
    POWER_CURR_TEMP_T7(827, Type.INT16, -500, 1500),

    // temperature-based limits on maximum current
    POWER_CURR_TEMP_C0(830, Type.UINT16, 250, 2000), // [mA] // teploty C
    POWER_CURR_TEMP_C1(831, Type.UINT16, 250, 2000),
    POWER_CURR_TEMP_C2(832, Type.UINT16, 250, 2000),
    POWER_CURR_TEMP_C3(833, Type.UINT16, 250, 2000),
    POWER_CURR_TEMP_C4(834, Type.UINT16, 250, 2000),
    POWER_CURR_TEMP_C5(835, Type.UINT16, 250, 2000),
    POWER_CURR_TEMP_C6(836, Type.UINT16, 250, 2000),
    POWER_CURR_TEMP_C7(837, Type.UINT16, 250, 2000),


    POWER_CURR_TEMP_CNT(899, Type.UINT8, 0, 8), // pocet platnych (nastavenych) teplot

    // velikosti tabulek
    RADIO_CORR_FT_CNT(900, Type.UINT8, 0, 8),   // pocet platnych (nastavenych) frekvenci
    RADIO_CORR_PF_CNT(901, Type.UINT8, 0, 8),
    RADIO_CORR_PV_CNT(902, Type.UINT8, 0, 8),
    RADIO_CORR_PMAX(903, Type.INT8, -200, 11), // agregovana interpolacni tabulka - max vykon

    // linearni test zakazani vysilace
    RADIO_ANT_TEST_STEP(910, Type.INT8, 1, 127), // krok pro sledovani odrazeneho vykonu [dB]
    RADIO_ANT_TEST_TOTAL(911, Type.INT8, 1, 127), // celkova amplituda testovaneho rozpeti [dB]
    RADIO_ANT_TEST_DURATION_MS(912, Type.INT16, 1, 5000), // celkova doba testovacience sekvence

    POWER_BATLOW_REPETITION_TIME(913, Type.UINT16, 0, 1440), // jak dlouho muze byt system v porose, v dobe nizkeho napajeciho napeti, tak dlouho, nez se opet zacne nizke napajeci napeti vyhodnocovat [min]
    POWER_LOW_BAT_ALARM_DELAY_S(914, Type.UINT16, 0, 65535), // komunikacni okno pro vysilani poruchovych kodu pred vypinanim po nizkem napeti

    // neprovoaditelne od ustredny
    POWER_MAIN_VOLTAGE(1500, Type.UINT16, 0, 0xFFFF),  // [mV] r, [230, 350]  -  pokud je parametr == 0, nebylo jeste provedeno mereni
    POWER_CURRENT(1501, Type.UINT16, 0, 0xFFFF),  // [mA] r, [230, 350]  -  pokud je parametr == 0, nebylo jeste provedeno mereni
    POWER_DAC(1502, Type.UINT16, 0, 0xFFFF),
    POWER_ACT_CURRENT_LIMIT(1503, Type.UINT16, 0, 0xFFFF),

    // status vstupnich linek, pouze informativni(!)
    ALARM_LINE_RESET_0(1140, Type.UINT32), // [0.1s via 64kHz]
    ALARM_LINE_RESET_1(1141, Type.UINT32),
    ALARM_LINE_RESET_2(1142, Type.UINT32),
    ALARM_LINE_RESET_3(1143, Type.UINT32),
    ALARM_LINE_RESET_4(1144, Type.UINT32),
    ALARM_LINE_RESET_5(1145, Type.UINT32),
    ALARM_LINE_RESET_6(1146, Type.UINT32),
    ALARM_LINE_RESET_7(1147, Type.UINT32),

    ALARM_LINE_TIMEOUT_0(1150, Type.UINT8), // [s] - specify when timer is due reset, changed also by the reset delay
    ALARM_LINE_TIMEOUT_1(1151, Type.UINT8),
    ALARM_LINE_TIMEOUT_2(1152, Type.UINT8),
    ALARM_LINE_TIMEOUT_3(1153, Type.UINT8),
    ALARM_LINE_TIMEOUT_4(1154, Type.UINT8),
    ALARM_LINE_TIMEOUT_5(1155, Type.UINT8),
    ALARM_LINE_TIMEOUT_6(1156, Type.UINT8),
    ALARM_LINE_TIMEOUT_7(1157, Type.UINT8),

    // stav systemu
    // - nastavuje uzivatel
    ALARM_ENTERING(1105, Type.UINT8), // u nas ignorovano
    // - interni promenne pro vnitrni funkce systemu
    ALARM_ENTRY_TIME(1106, Type.UINT32), // u nas ignorovano
    ALARM_ARM_TIME(1107, Type.UINT32), // u nas ignorovano
    // - prijimame i posilame (byly zmeneny okolnosti)
    ALARM_ARMED(1108, Type.UINT8),   // 0 = disarmed, 1 = timed arming, 2 = arming, 3 = armed, 4 = alarm           // ignorovano
    ALARM_ARMING(1109, Type.UINT8),  // 0 = disarming, 1 = timed arming, 2 = arming                                // ignorovano


    // DEBUG
    FIRMWARE_VERSION(1018, Type.UINT32),         // firmware version integer
    FIRMWARE_REVISION(1019, Type.UINT16);         // firmware revision


    /**
     * Enum constants exist once per JVM, so these public fields act as global mutable state shared
     * by every caller. decode(List, int) writes them while holding the Parameter class lock.
     */
    public int id;
    public long value;
    /**
     * A null bound means that side is not checked. For STRING parameters, max is the byte limit
     * checked against the received length.
     */
    public Long min, max;
    public String string;
    public Type type = Type.UNDEFINED;
    /**
     * This holds the last bytes built by encode or accepted by decode, so it is overwritten by
     * whichever ran last.
     */
    public List<Integer> raw;

    Parameter(int id) {
        this.id = id;
    }

    /**
     * Only constants built through a constructor that takes a value get a nonzero default. All
     * others start at 0.
     */
    Parameter(int id, Type type, long min, long max, long value) {
        this(id, type, min, max);
        this.value = value;
    }

    Parameter(int id, Type type, long min, long max) {
        this(id, type);
        this.min = min;
        this.max = max;
    }

    Parameter(int id, Type type) {
        this.id = id;
        this.type = type;
    }

    Parameter(int id, Type type, long value) {
        this(id, type);
        this.value = value;
    }

    Parameter(int id, Type type, String string) {
        this(id, type);
        this.string = string;
    }

    /**
     * STRING parameter with a length limit. For DEVICE_NAME the limit is 20, and decode reports a
     * usable length of max - 1.
     */
    Parameter(int id, String string, long max) {
        this.id = id;
        this.type = Type.STRING;
        this.string = string;
        this.max = max;
    }

    public int getId() {
        return id;
    }

    /**
     * This is a linear scan in declaration order. An unmatched id returns UNKNOWN, never null.
     */
    public static Parameter decode(int id) {
        for (Parameter p : Parameter.values()) {
            if (p.id == id)
                return p;
        }
        return Parameter.UNKNOWN;
    }

    /**
     * The step is in ids, not in declaration order. offset(ALARM_LINE_TYPE_0, 3) gives id 53,
     * which is ALARM_LINE_TYPE_3. offset(ALARM_CODE_ACTIVE_LINE0, 8) gives id 108, which is
     * undefined, so the result is UNKNOWN. A null base also gives UNKNOWN.
     */
    public static Parameter offset(Parameter base, int offset) {
        for (Parameter p : Parameter.values()) {
            if (p == base) {
                return decode(p.id + offset);
            }
        }
        return Parameter.UNKNOWN;
    }

    // pro zaslani zpravy webklientem
    public List<Integer> encode() {
        // The output is the payload only, least significant byte first, with no id or type header.
        // A type of UNDEFINED yields an empty list.
        raw = new ArrayList<Integer>();

        switch (type) {
            case BOOL:
            case UINT8:
            case INT8:
                // Masking keeps the two's complement byte, so -16 as INT8 is sent as 0xF0 (240).
                // Values wider than the type lose their upper bytes.
                raw.add((int) (value & 0x00FFL));
                break;

            case UINT16:
            case INT16:
                raw.add((int) (value & 0x00FFL));
                raw.add((int) ((value >> 8) & 0x00FFL));
                break;

            case UINT32:
            case INT32:
                raw.add((int) (value & 0x00FFL));
                raw.add((int) ((value >> 8) & 0x00FFL));
                raw.add((int) ((value >> 16) & 0x00FFL));
                raw.add((int) ((value >> 24) & 0x00FFL));
                break;

            case STRING:
                // The first entry is the byte count, followed by the bytes from getBytes() as 0..255.
                byte[] bytes = string.getBytes();
                raw.add(bytes.length);
                for (byte b : bytes) {
                    raw.add(b & 0xFF);
                }
                break;

            default:
                break;
        }

        return raw;
    }

    // pro parsovani zpravy webklienta
    public synchronized static int decode(List<Integer> raw, int pIdx) {
        // Input layout is: id low byte, id high byte, type code, then the payload. On success this
        // returns the number of entries consumed, so the caller can step to the next parameter. It
        // returns 0 on any failure, and in that case the parameter's value is left untouched.
        int idx = 0;

        // Little-endian: 0xF4, 0x01 gives 500, which is POWER_MAIN_VOLTAGE_TGT.
        int id = raw.get(idx++) | (raw.get(idx++) << 8);

        Parameter p = decode(id);
        if (p == null) {
            xprintfn(Common.colorRed, "Invlaid parameter %d", pIdx);
            return 0;
        }

        // An unknown type code becomes UNDEFINED, which fails the mismatch check below for any
        // typed parameter.
        Type type = Type.decode(raw.get(idx++));

        if (p.type == null) {
            xprintfn(Common.colorRed, "Parameter %d[id:%d] type not found!", pIdx, id);
            return 0;
        }

        // UNKNOWN has type UNDEFINED. It therefore passes this check only with type code 0, and
        // then stops at the default branch.
        if (type != p.type) {
            xprintfn(Common.colorRed, "Parameter %d[id:%d;%s] type mismatch (%d =/= %d)!", pIdx, id, p.name(), type.idx, p.type.idx);
            return 0;
        }

        switch (type) {
            case BOOL:
            case UINT8:
                p.value = raw.get(idx++);
                break;

            case INT8:
                p.value = raw.get(idx++);
                // Sign extension: 0xF0 (240) becomes -(256 - 240) = -16.
                if ((p.value & 0x80L) != 0)
                    p.value = -(256L - p.value);
                break;

            case UINT16:
                // The high byte of 0xFFFE makes 65534, and the INT16 branch below turns that into
                // -(65536 - 65534) = -2.
                p.value = ((long) raw.get(idx++) | (raw.get(idx++) << 8)) & 0xFFFFL;
                break;

            case INT16:
                p.value = ((long) raw.get(idx++) | (raw.get(idx++) << 8)) & 0xFFFFL;
                if ((p.value & 0x8000L) != 0)
                    p.value = -(65536L - p.value);
                break;

            case UINT32:
                // The top byte is shifted as an int, so a byte of 0x80 or more makes the int
                // negative, and it sign-extends when widened. The mask undoes this: bytes 00 00 00
                // 80 give 2147483648, not -2147483648.
                p.value = ((long) raw.get(idx++) | (raw.get(idx++) << 8) | (raw.get(idx++) << 16) | (raw.get(idx++) << 24)) & 0xFFFFFFFFL;
                break;

            case INT32:
                // No mask here, so that same sign extension produces the signed value. Bytes 00 00
                // 00 80 give -2147483648.
                p.value = ((long) raw.get(idx++) | (raw.get(idx++) << 8) | (raw.get(idx++) << 16) | (raw.get(idx++) << 24));
                break;

            case STRING:
                // len counts payload entries. Only max - 1 fit, so a length of max or more is
                // rejected.
                int len = raw.get(idx++);
                if (p.max != null && len > p.max - 1) {
                    xprintfn(Common.colorRed, "String parameter %d[id:%d;%s] too long! Max %d characters: ", pIdx, id, p.name(), p.max - 1);
                    return 0;
                }

                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < len; i++, idx++) {
                    // Each entry becomes one char by its code value. No charset decoding is
                    // applied.
                    sb.append(String.format("%c", raw.get(idx)));
                }
                p.string = sb.toString();
                break;

            default:
                xprintfn(Common.colorRed, "Unrecognized parameter %d[id:%d;%s] type: " + type.toString(), pIdx, id, p.name());
                return 0;
        }

        // subList is a view of the caller's list, covering header and payload. Later changes to
        // that list show through p.raw. It records the bytes as received, before any clamping
        // below.
        p.raw = raw.subList(0, idx);

        // check range
        if (type != Type.STRING) {
            // Out-of-range numbers are clamped, not rejected. The method still returns idx, so
            // parsing of the following parameters continues.
            if (p.min != null && p.value < p.min) {
                xprintfn(Common.colorRed, "Parameter %s[id:%d;%s] below minimum value (%d < %d)!", p.toString(), id, p.name(), p.value, p.min);
                p.value = p.min;
            }
            if (p.max != null && p.value > p.max) {
                xprintfn(Common.colorRed, "Parameter %d[id:%d;%s] above maximum value (%d > %d)!", pIdx, id, p.name(), p.value, p.max);
                p.value = p.max;
            }
        }

        return idx;
    }

    /**
     * A null input changes nothing and returns null. Otherwise the value is clamped into [min,
     * max] and the stored value is returned. For RADIO_BUSY_TIMEOUT, 0 becomes 1 and 1000 becomes
     * 600. The value is not checked against the width of the type.
     */
    public Long setNumParam(Long value) {
        if (value == null) {
            return null;
        }

        if (min != null && value < min)
            value = min;

        if (max != null && value > max)
            value = max;

        return this.value = value;
    }

    public static Long setNumParam(Parameter p, Long value) {
        return (p != null) ? p.setNumParam(value) : null;
    }

    /**
     * decode never returns null, so an unmatched id stores the value on UNKNOWN, which has no
     * bounds.
     */
    public static Long setNumParam(int id, Long value) {
        Parameter p = decode(id);
        return (p != null) ? p.setNumParam(value) : null;
    }

    public static Long setNumParam(int id, String strVal) {
        Long value;
        try {
            // Base 10 only. Input such as "0x1F", blank or null fails to parse and returns null,
            // leaving the value unchanged.
            value = Long.parseLong(strVal, 10);
        } catch (NumberFormatException e) {
            return null;
        }
        return setNumParam(id, value);
    }

    public static Long setNumParam(Parameter p, String strVal) {
        return setNumParam(p.id, strVal);
    }

    public String setStringParam(String s) {
        return string = s;
    }

    public static String setStringParam(Parameter p, String s) {
        return p.setStringParam(s);
    }

    public static String setStringParam(int id, String s) {
        Parameter p = decode(id);
        return p.setStringParam(s);
    }


    public static void printParams() {
        for (Parameter param : Parameter.values()) {
            System.out.println(param);
        }
    }


    /**
     * Matches the constant's name exactly. Unlike decode(int), this returns null when nothing
     * matches.
     */
    public static Parameter getParameterFromString(String paramString) {
        for (Parameter param : Parameter.values()) {
            if (param.toString().equals(paramString)) {
                return param;
            }
        }

        return null;
    }

    /**
     * The idx codes are the type byte sent after the id on the wire, so they must match the peer's
     * numbering.
     */
    public enum Type {
        UNDEFINED(0),
        BOOL(1),
        UINT8(2),
        INT8(3),
        UINT16(4),
        INT16(5),
        UINT32(6),
        INT32(7),
        STRING(8);

        int idx;

        Type(int idx) {
            this.idx = idx;
        }

        public int getValue() {
            return idx;
        }

        /**
         * An unknown code returns UNDEFINED, never null, so callers compare against UNDEFINED
         * rather than checking for null.
         */
        public static Type decode(int idx) {
            for (Type t : Type.values()) {
                if (t.getValue() == idx)
                    return t;
            }
            return Type.UNDEFINED;
        }
    }
}
