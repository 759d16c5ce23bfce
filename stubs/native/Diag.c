/* Stand-in for the vehicle's native diagnostic engine (libDiag.so): one small fixed vehicle, no
   vehicle logic (menus, scripts, streams, config and the DTC natives).
   Vehicle frames go through com.quabetia.vpad.Com; stream values come from the VCI's replies. */
#define _GNU_SOURCE
#include <dlfcn.h>
#include <jni.h>
#include <ctype.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define JF(r, k, m, ...) JNIEXPORT r JNICALL Java_com_quabetia_vpad_##k##_##m(JNIEnv *e, jclass c, ##__VA_ARGS__)
#define JI(r, k, m, ...) JNIEXPORT r JNICALL Java_com_quabetia_vpad_##k##_##m(JNIEnv *e, jobject o, ##__VA_ARGS__)
#define LIST(T, ...) (const T[]){__VA_ARGS__}, (int)(sizeof((const T[]){__VA_ARGS__}) / sizeof(T))
#define NE(a) ((int)(sizeof(a) / sizeof(*(a))))
#define SV "com/quabetia/vpad/staticVal"
#define RX 4096

/* addresses: car layers 100+, system s at 1000*s (its ECU layers +10k), nodes 8000+, scripts
   10000+100k with dollar n at script+1+n */
enum { L_FUNC = 101, L_SYS, L_SCAN, E1 = 1000, E1M = 1010, E1S = 1020, E2 = 2000, E4 = 4000,
       D_ENG = 8001, D_ABS, STR_ENG = 8010, INFO_ENG, FAN_STR, KANG_BMS, SPEC_CELLS, SPEC_BMS,
       SPEC_AC, SPEC_VER, ACT_ENG = 8020, CFG_ENG = 8030,
       S_READ = 10000, S_RABS = 10100, S_CLEAR = 10200, S_SPEC = 10300, S_LOGIN = 10400,
       S_FLASH = 10500, S_CFG = 10600, S_STR = 10700, S_STRU = 10800, S_ECU = 10900, S_ACT = 11000,
       S_CELLS = 11100, S_BMS = 11200, S_BMSU = 11300, S_AC = 11400, S_KANG = 11500,
       S_VER = 11600, S_INJ = 11700, S_FAN = 11800 };

/* ---- data set ---- */
typedef struct { const char *t, *m; long a; int s; } Row;
typedef struct { long a; const char *title; const Row *r; int n; } Layer;

static const Layer carL[] = {
    {0, "测试车型", LIST(Row, {"发动机", "Enter", E1, 1}, {"ABS", "Enter", E2, 2}, {"电池", "Enter", E4, 4},
        {"车身", "Enter", 5000, 5}, {"识别", "Enter:", 6000, 6}, {"刷写", "Enter*", S_FLASH, 3},
        {"快速测试", "Scan", L_SCAN}, {"整车功能", "CarMenu", L_FUNC}, {"网关", "CarMenu:1", L_SYS},
        {"底盘", "CarMenu/212", L_SYS}, {"跳转", "Enter/", E1, 1})},
    {L_FUNC, "整车功能", LIST(Row, {"读码", "Read", D_ENG}, {"清码", "Clear", D_ENG}, {"数据流", "Str", STR_ENG},
        {"动作", "Act", ACT_ENG}, {"版本", "Ecu", INFO_ENG}, {"特殊", "Spec", S_SPEC}, {"子菜单", "Menu", L_SYS})},
    {L_SYS, "系统选择", LIST(Row, {"发动机", "Enter", E1, 1})},
    {L_SCAN, "快速测试", LIST(Row, {"发动机", "Enter", E1, 1}, {"ABS", "Enter", E2, 2}, {"电池", "Enter", E4, 4},
        {"车身", "Enter", 5000, 5}, {"识别", "Enter:", 6000, 6})},
};
static const Layer ecuL[] = {
    {E1, "发动机", LIST(Row, {"读码", "Read", S_READ}, {"清码", "Clear", S_CLEAR}, {"数据流", "Str", STR_ENG},
        {"动作", "Act", ACT_ENG}, {"版本", "Ecu", INFO_ENG}, {"特殊", "Spec", S_SPEC},
        {"登录", "EcuMenu", S_LOGIN}, {"更多", "Menu", E1M})},
    {E1M, "更多", LIST(Row, {"子系统", "Enter", E1S}, {"脚本数据流", "Spec", S_STR}, {"数据流选择", "Spec", S_STRU},
        {"脚本版本", "Spec", S_ECU}, {"脚本动作", "Spec", S_ACT})},
    {E1S, "子系统", LIST(Row, {"版本", "Ecu", INFO_ENG})},
    {S_LOGIN, "登录", LIST(Row, {"配置", "Spec", S_CFG}, {"刷写", "Spec", S_FLASH})},
    {E2, "ABS", LIST(Row, {"读码", "Read", S_RABS})},
    {E4, "电池", LIST(Row, {"单体电压", "Spec", S_CELLS}, {"电池数据", "Spec", S_BMS}, {"电池数据选择", "Spec", S_BMSU},
        {"空调", "Spec", S_AC}, {"分组数据流", "Spec", S_KANG}, {"版本信息", "Spec", S_VER})},
};
static const Layer none = {0, "", NULL, 0};

typedef struct { int id; long a; int ecu; const char *prog; int enter; long dtc; } Sys;
static const Sys sys[] = {{1, E1, 0x10, "flash", 1, D_ENG}, {2, E2, 0x28, "abs_ram.hex", 2, D_ABS},
    {3, S_FLASH, 0, "flash", 0, 0}, {4, E4, 0x40, "flash", 4, 0}, {5, 5000, 0x55, "flash", 5, 0},
    {6, 6000, 0x10, "flash", 1, D_ENG}};

/* stream items: ECU/DID read with 30 01 e d; pre = ECU entered by a preload frame first */
enum { K_NUM, K_ASC, K_WORD, K_SW, K_BLANK };
typedef struct { const char *n; unsigned char ecu, did, pre, k, src, dec; short mul, div, add; const char *u, *w0, *w1; } Item;
#define NUM(n, e, d, src, mul, div, add, dec, u) {n, e, d, 0, K_NUM, src, dec, mul, div, add, u, "", ""}
#define TXT(n, e, d, pre, k, w0, w1) {n, e, d, pre, k, 0, 0, 1, 1, 0, "", w0, w1}
static const Item cells[] = {NUM("cellv1", 0x40, 0x01, 0, 1, 1000, 0, 3, "[3.0,4.2]V"),
    NUM("cellv2", 0x40, 0x02, 0, 1, 1000, 0, 3, "[3.0,4.2]V"), NUM("cellv3", 0x40, 0x03, 0, 1, 1000, 0, 3, "[3.0,4.2]V"),
    NUM("cellv4", 0x40, 0x04, 0, 1, 1000, 0, 3, "[3.0,4.2]V"), NUM("cellt1", 0x40, 0x11, 0, 1, 1, -40, 0, "[-20,55]℃"),
    NUM("cellt2", 0x40, 0x12, 0, 1, 1, -40, 0, "[-20,55]℃")};
static const struct { const char *n; int i, c; } kgrp[] = {{"单体电压", 0, 4}, {"温度", 4, 2}};
typedef struct { long a; const Item *it; int n; } Strm;
static const Strm strm[] = {
    {STR_ENG, LIST(Item, NUM("转速", 0x10, 0x0C, 0, 1, 4, 0, 0, "[0,8000]rpm"), NUM("水温", 0x10, 0x05, 0, 1, 1, -40, 0, "[-40,120]℃"),
        NUM("电压", 0x10, 0x42, 0, 1, 1000, 0, 2, "[11,15]V"), NUM("节气门", 0x10, 0x20, 1, 100, 255, 0, 1, "%"),
        NUM("进气温度", 0x10, 0x20, 2, 1, 1, -40, 0, "℃"), TXT("空调开关", 0x10, 0x11, 0x10, K_WORD, "OFF", "ON"))},
    {INFO_ENG, LIST(Item, TXT("VIN", 0x10, 0xF1, 0, K_ASC, "", ""), TXT("软件版本", 0x10, 0xF2, 0, K_ASC, "", ""),
        TXT("硬件版本", 0x10, 0xF3, 0, K_ASC, "", ""))},
    {FAN_STR, LIST(Item, NUM("风扇转速", 0x10, 0x50, 0, 1, 1, 0, 0, "[0,3000]rpm"), NUM("水温", 0x10, 0x05, 0, 1, 1, -40, 0, "[-40,120]℃"))},
    {KANG_BMS, cells, NE(cells)}, {SPEC_CELLS, cells, NE(cells)},
    {SPEC_BMS, LIST(Item, NUM("总电压", 0x40, 0x21, 0, 1, 10, 0, 1, "[200,450]V"), NUM("SOC", 0x40, 0x22, 0, 1, 10, 0, 1, "[0,100]%"),
        TXT("充电状态", 0x40, 0x23, 0, K_BLANK, "未充电", "充电中"))},
    {SPEC_AC, LIST(Item, TXT("压缩机", 0x40, 0x30, 0, K_SW, "关闭", "开启"), NUM("转速", 0x40, 0x31, 0, 1, 1, 0, 0, "[0,8000]rpm"),
        NUM("压力", 0x40, 0x32, 0, 1, 100, 0, 2, "[0.5,2.5]MPa"))},
    {SPEC_VER, LIST(Item, TXT("软件版本", 0x40, 0xF2, 0, K_ASC, "", ""), TXT("硬件版本", 0x40, 0xF3, 0, K_ASC, "", ""),
        TXT("电池编号", 0x40, 0xF4, 0, K_ASC, "", ""))},
};

typedef struct { const char *c, *s, *t; } Dtc;
static const struct { long a; const Dtc *d; int n; } dtcN[] = {
    {D_ENG, LIST(Dtc, {"0301", "当前故障", "1缸失火"}, {"C10000", "历史故障", "与ECM通信丢失"}, {"512300", "当前故障", "请与厂家联系"})},
    {D_ABS, NULL, 0}};

#define CFG_ECU 0x10
static const struct { const char *n; int did, no; const char *o[3]; } cfgI[] = {
    {"怠速", 0x70, 3, {"700rpm", "750rpm", "800rpm"}}, {"空调", 0x71, 2, {"无", "有"}}, {"语言", 0x72, 2, {"中文", "English"}}};

static const struct { const char *n; long a; } actI[] = {{"喷油器测试", S_INJ}, {"风扇测试", S_FAN}};

/* scripts: a button sends W(e d v) (ButtonSend) or goes to dollar v (ButtonGoto) */
typedef struct { const char *n, *l; int e, d, v; } Btn;
typedef struct { const char *f, *arg, *txt; long node; const Btn *b; int len, bs; } Dollar;
typedef struct { long a; const Dollar *d; int n; } Script;
#define BT(...) (const Btn[]){__VA_ARGS__, {0}}
static const Btn lst[] = {{"继续", "Next"}, {"重来", "ButtonGoto", 0, 0, 0}, {"退出", "Exit"}};
static const Script scr[] = {
    {S_READ, LIST(Dollar, {"ReadDTC", 0, 0, D_ENG}, {"Exit"})},
    {S_RABS, LIST(Dollar, {"ReadDTC", 0, 0, D_ABS})},
    {S_CLEAR, LIST(Dollar, {"Flash", 0, "确定清除?", 0, BT({"确定", "Next"}, {"取消", "Exit"})}, {"ClearDTC", 0, 0, D_ENG})},
    {S_SPEC, LIST(Dollar, {"Flash", 0, "开始"}, {"Lab"},
        {"Flash", 0, "请选择", 0, BT({"发送", "ButtonSend", 0x10, 0x60, 1}, {"继续", "Next"}, {"跳过", "ButtonGoto", 0, 0, 4}, {"退出", "Exit"})},
        {"Delay", "2000"}, {"InputBox", "tips=0000", 0, 0, BT({"确定", "InputSend"}, {"退出", "Exit"}), 4},
        {"Input", 0, 0, 0, BT({"确定", "InputGoto"}, {"退出", "Exit"})}, {"List"}, {"ProgressBar"}, {"EndAndNext"},
        {"Flash", 0, "完成", 0, BT({"确定", "Next"})})},
    {S_LOGIN, LIST(Dollar, {"Flash", 0, "请输入安全码"}, {"InputBox", "tips=0000", 0, 0, BT({"确定", "InputSend"}, {"退出", "Exit"}), 4},
        {"Flash", 0, "登录成功"})},
    {S_FLASH, LIST(Dollar, {"EcuFlash"}, {"ProgressBar"}, {"EndAndNext"}, {"Flash", 0, "刷写完成", 0, BT({"确定", "Exit"})})},
    {S_CFG, LIST(Dollar, {"CFG", 0, 0, CFG_ENG})},
    {S_STR, LIST(Dollar, {"Str", 0, 0, STR_ENG})},
    {S_STRU, LIST(Dollar, {"Str", "unselect", 0, STR_ENG})},
    {S_ECU, LIST(Dollar, {"Ecu", 0, 0, INFO_ENG})},
    {S_ACT, LIST(Dollar, {"Act", 0, 0, ACT_ENG})},
    {S_CELLS, LIST(Dollar, {"Strm", "ByCheckBmsGroup", 0, SPEC_CELLS})},
    {S_BMS, LIST(Dollar, {"Strm", 0, 0, SPEC_BMS})},
    {S_BMSU, LIST(Dollar, {"Strm", "unselect", 0, SPEC_BMS})},
    {S_AC, LIST(Dollar, {"Strm", "DeviceAC", 0, SPEC_AC})},
    {S_KANG, LIST(Dollar, {"StrKang", 0, 0, KANG_BMS})},
    {S_VER, LIST(Dollar, {"EcuVer", 0, 0, SPEC_VER})},
    {S_INJ, LIST(Dollar, {"Flash", 0, "喷油器测试", 0, BT({"执行", "ButtonSend", 0x10, 0x60, 1}, {"退出", "Exit"})})},
    {S_FAN, LIST(Dollar, {"Flash", 0, "风扇测试", FAN_STR, BT({"开启", "ButtonSend", 0x10, 0x50, 1500},
        {"关闭", "ButtonSend", 0x10, 0x50, 0}, {"下一步", "Next"}, {"重做", "ButtonGoto", 0, 0, 0}, {"退出", "Exit"}), 0, 1},
        {"Flash", 0, "结束"})},
};

/* ---- state ---- */
static const Layer *car = &carL[0], *ecu = &none;
static const Script *sc;
static const Dollar *cd;
static long cda;
static int dnum, dpos, bnum;
static int dcur = -1, dsum, clr[NE(dtcN)];
static char tips[64];
static int cfgOn, cfgSub, cfgV[NE(cfgI)], cfgP[NE(cfgI)];
static const Strm *spec;
static int acb = -1, kn;
static const Item *kl[16];

/* ---- helpers ---- */
static jstring S(JNIEnv *e, const char *s) { return (*e)->NewStringUTF(e, s ? s : ""); }

static jobjectArray SA(JNIEnv *e, int n)
{
    jclass k = (*e)->FindClass(e, "java/lang/String");
    jobjectArray a = (*e)->NewObjectArray(e, n, k, NULL);
    (*e)->DeleteLocalRef(e, k);
    return a;
}

static void put(JNIEnv *e, jobjectArray a, int i, const char *s)
{
    jstring t = S(e, s);
    (*e)->SetObjectArrayElement(e, a, i, t);
    (*e)->DeleteLocalRef(e, t);
}

static void utf(JNIEnv *e, jstring s, char *o, int n)
{
    const char *u = s ? (*e)->GetStringUTFChars(e, s, NULL) : NULL;
    snprintf(o, n, "%s", u ? u : "");
    if (u) (*e)->ReleaseStringUTFChars(e, s, u);
}

/* get (set = 0) or set a static int ("I") or long ("J") field of staticVal */
static jlong sv(JNIEnv *e, const char *f, const char *t, int set, jlong v)
{
    jclass k = (*e)->FindClass(e, SV);
    jfieldID id = k ? (*e)->GetStaticFieldID(e, k, f, t) : NULL;
    jlong r = 0;
    if (id && *t == 'I') {
        if (set) (*e)->SetStaticIntField(e, k, id, (jint)v); else r = (*e)->GetStaticIntField(e, k, id);
    } else if (id) {
        if (set) (*e)->SetStaticLongField(e, k, id, v); else r = (*e)->GetStaticLongField(e, k, id);
    }
    (*e)->ExceptionClear(e);
    if (k) (*e)->DeleteLocalRef(e, k);
    return r;
}

static int mkframe(const unsigned char *p, int n, unsigned char *f)
{
    int i, s;
    f[0] = 0xAA; f[1] = 0x55; f[2] = (n + 2) >> 8; f[3] = (n + 2) & 0xFF;
    memcpy(f + 4, p, n);
    for (i = 2, s = 0; i < n + 4; i++) s += f[i];
    f[n + 4] = s & 0xFF;
    return n + 5;
}

/* one exchange through Com; the reply counts if it echoes the request's first (up to 4) bytes */
static int xfer(JNIEnv *e, const unsigned char *p, int n, unsigned char *out)
{
    unsigned char f[16];
    int fl = mkframe(p, n, f), r = -1, k = n < 4 ? n : 4;
    jclass c = (*e)->FindClass(e, "com/quabetia/vpad/Com");
    jmethodID s = c ? (*e)->GetStaticMethodID(e, c, "sendBytesToVCI", "([B)I") : NULL;
    jmethodID g = s ? (*e)->GetStaticMethodID(e, c, "receiveBytesFromVCI", "()[B") : NULL;
    jbyteArray a = g ? (*e)->NewByteArray(e, fl) : NULL;
    if (a) {
        (*e)->SetByteArrayRegion(e, a, 0, fl, (jbyte *)f);
        if ((*e)->CallStaticIntMethod(e, c, s, a) == 0 && !(*e)->ExceptionCheck(e)) {
            jbyteArray b = (*e)->CallStaticObjectMethod(e, c, g);
            if (!(*e)->ExceptionCheck(e) && b) {
                int m = (*e)->GetArrayLength(e, b);
                if (m > RX) m = RX;
                (*e)->GetByteArrayRegion(e, b, 0, m, (jbyte *)out);
                if (m >= 5 + k && out[0] == 0xAA && out[1] == 0x55 && !memcmp(out + 4, p, k)) r = m;
                (*e)->DeleteLocalRef(e, b);
            }
        }
        (*e)->DeleteLocalRef(e, a);
    }
    (*e)->ExceptionClear(e);
    if (c) (*e)->DeleteLocalRef(e, c);
    return r;
}

/* data of a reply AA 55 LH LL 30 01 e d data.. CS, or -1 if it does not answer that read */
static int rdata(const unsigned char *b, int m, int ecu, int did, const unsigned char **d)
{
    int l = m >= 9 ? (b[2] << 8 | b[3]) + 3 : 0;
    if (m < 9 || b[0] != 0xAA || b[1] != 0x55 || b[4] != 0x30 || b[5] != 1 || b[6] != ecu || b[7] != did || l > m || l < 9)
        return -1;
    *d = b + 8;
    return l - 9;
}

static int readItem(JNIEnv *e, int ecu, int did, unsigned char *b, const unsigned char **d)
{
    unsigned char p[4] = {0x30, 1, ecu, did};
    int m = xfer(e, p, 4, b);
    return m < 0 ? -1 : rdata(b, m, ecu, did, d);
}

static void wr(JNIEnv *e, int ecu, int did, int v)
{
    unsigned char p[6] = {0x30, 3, ecu, did, v >> 8, v & 0xFF}, b[RX];
    xfer(e, p, 6, b);
}

/* value''unit of one item; dl < 0 (no reply yet) gives 0 */
static void fmt(const Item *it, const unsigned char *d, int dl, char *o)
{
    unsigned u = dl >= 2 ? d[0] << 8 | d[1] : 0, r;
    int i;
    if (dl < 0) { sprintf(o, "0''%s", it->u); return; }
    switch (it->k) {
    case K_ASC:
        for (i = 0; i < dl && i < 60; i++) o[i] = d[i] >= 0x20 && d[i] < 0x7F ? d[i] : '?';
        sprintf(o + i, "''%s", it->u);
        return;
    case K_WORD: case K_SW: sprintf(o, "%s''%s", u ? it->w1 : it->w0, it->u); return;
    case K_BLANK: sprintf(o, " '' %s", u ? it->w1 : it->w0); return;
    }
    r = it->src == 1 ? u >> 8 : it->src == 2 ? (u & 0xFF) : u;
    sprintf(o, "%.*f''%s", it->dec, (double)r * it->mul / it->div + it->add, it->u);
}

static const Dollar *dol(long a)
{
    int i;
    for (i = 0; i < NE(scr); i++)
        if (a > scr[i].a && a <= scr[i].a + scr[i].n) return &scr[i].d[a - scr[i].a - 1];
    return NULL;
}

/* a dollar address stands for its node */
static long res(long a)
{
    const Dollar *d = dol(a);
    return d ? d->node : a;
}

static const Layer *layer(const Layer *t, int n, long a)
{
    int i;
    for (i = 0; i < n; i++) if (t[i].a == a) return &t[i];
    return NULL;
}

static const Row *row(const Layer *l, int i) { return i >= 0 && i < l->n ? &l->r[i] : NULL; }

static const Sys *sysAt(long a)
{
    int i;
    for (i = 0; i < NE(sys); i++) if (sys[i].a == a) return &sys[i];
    return NULL;
}

static int dtcAt(long a)
{
    int i;
    for (i = 0; i < NE(dtcN); i++) if (dtcN[i].a == a) return i;
    return -1;
}

static const Strm *strmAt(long a)
{
    int i;
    a = res(a);
    for (i = 0; i < NE(strm); i++) if (strm[i].a == a) return &strm[i];
    return NULL;
}

static int slist(long a, const Item **l)
{
    const Strm *s = strmAt(a);
    int i;
    for (i = 0; s && i < s->n && i < 16; i++) l[i] = &s->it[i];
    return i;
}

static jobjectArray names(JNIEnv *e, const Item **l, int n)
{
    jobjectArray a = SA(e, n);
    int i;
    for (i = 0; i < n; i++) put(e, a, i, l[i]->n);
    return a;
}

/* page rows: item tempList[start+k] for k < cnt, clamped to the list end */
static int rows(JNIEnv *e, int n, jint st, jint cnt, jintArray ix, jint *id)
{
    int m = ix ? (*e)->GetArrayLength(e, ix) : 0, r = 0, k;
    for (k = 0; n && st >= 0 && k < cnt && st + k < m && k < 64; k++) {
        (*e)->GetIntArrayRegion(e, ix, st + k, 1, &id[r]);
        if (id[r] < 0 || id[r] >= n) id[r] = 0;
        r++;
    }
    return r;
}

static jobjectArray frames(JNIEnv *e, const Item **l, int n, jint st, jint cnt, jintArray ix)
{
    jint id[64];
    int r = rows(e, n, st, cnt, ix, id), k;
    char f[40];
    jobjectArray a = SA(e, r);
    for (k = 0; k < r; k++) {
        const Item *it = l[id[k]];
        if (it->pre) snprintf(f, sizeof f, "3002%02X/}3001%02X%02X", it->pre, it->ecu, it->did);
        else snprintf(f, sizeof f, "3001%02X%02X", it->ecu, it->did);
        put(e, a, k, f);
    }
    return a;
}

static jobjectArray vals(JNIEnv *e, const Item **l, int n, jint st, jint cnt, jintArray ix, jobjectArray fr)
{
    jint id[64];
    int r = rows(e, n, st, cnt, ix, id), k, m;
    unsigned char b[256];
    const unsigned char *d = NULL;
    char o[128];
    jobjectArray a;
    if (!fr) r = 0;
    else if ((m = (*e)->GetArrayLength(e, fr)) < r) r = m;
    a = SA(e, r);
    for (k = 0; k < r; k++) {
        const Item *it = l[id[k]];
        jbyteArray f = (*e)->GetObjectArrayElement(e, fr, k);
        m = f ? (*e)->GetArrayLength(e, f) : 0;
        if (m > (int)sizeof b) m = sizeof b;
        if (f) (*e)->GetByteArrayRegion(e, f, 0, m, (jbyte *)b);
        fmt(it, d, rdata(b, m, it->ecu, it->did, &d), o);
        put(e, a, k, o);
        if (f) (*e)->DeleteLocalRef(e, f);
    }
    return a;
}

static jbyteArray tofr(JNIEnv *e, jstring s)
{
    char t[520], *q;
    unsigned char p[256], f[261];
    int n = 0, h = -1, m;
    jbyteArray a;
    utf(e, s, t, sizeof t);
    for (q = t; *q && n < 256; q++) {
        int v = isdigit((unsigned char)*q) ? *q - '0' : isxdigit((unsigned char)*q) ? tolower((unsigned char)*q) - 'a' + 10 : -1;
        if (v < 0) continue;
        if (h < 0) h = v; else { p[n++] = h << 4 | v; h = -1; }
    }
    m = mkframe(p, n, f);
    a = (*e)->NewByteArray(e, m);
    if (a) (*e)->SetByteArrayRegion(e, a, 0, m, (jbyte *)f);
    return a;
}

/* ---- CarMenu ---- */
JF(jstring, CarMenu, jniLoadCarMenu, jlong a)
{
    const Layer *l = layer(carL, NE(carL), a);
    car = l ? l : &none;
    return S(e, l ? "SUCCESS" : "ErrorLoadMenu");
}
JF(jstring, CarMenu, jniLoadCarMenuScan, jlong a)
{
    car = layer(carL, NE(carL), L_SCAN);
    return S(e, "SUCCESS");
}
JF(jint, CarMenu, jniGetCarMenuSum) { return car->n; }
JF(jstring, CarMenu, jniGetCarTitle) { return S(e, car->title); }
JF(jstring, CarMenu, jniGetCarMenuContent, jint i) { const Row *r = row(car, i); return S(e, r ? r->t : ""); }
JF(jlong, CarMenu, jniGetCarMenuAddress, jint i) { const Row *r = row(car, i); return r ? r->a : 0; }
JF(jint, CarMenu, jniGetEnterSysID, jint i) { const Row *r = row(car, i); return r && r->s ? r->s : -1; }
JF(jstring, CarMenu, jniGetCarMenuMode, jint i)
{
    const Row *r = row(car, i);
    const char *pre = "/sdcard/ZyDiagSys/CarInf/";
    char b[300], p[280];
    jclass k;
    jfieldID f;
    if (!r || strcmp(r->m, "Enter/")) return S(e, r ? r->m : "");
    /* the jump goes to the vehicle folder in use */
    k = (*e)->FindClass(e, SV);
    f = k ? (*e)->GetStaticFieldID(e, k, "dbPath", "Ljava/lang/String;") : NULL;
    utf(e, f ? (*e)->GetStaticObjectField(e, k, f) : NULL, p, sizeof p);
    (*e)->ExceptionClear(e);
    snprintf(b, sizeof b, "Enter/%s", strncmp(p, pre, strlen(pre)) ? "" : p + strlen(pre));
    return S(e, b);
}
JF(jstring, CarMenu, AAEESSPP) { return S(e, ""); }

/* ---- EcuMenu ---- */
JF(jlong, EcuMenu, jniGetSysIdAddr, jint id)
{
    int i;
    for (i = 0; i < NE(sys); i++) if (sys[i].id == id) return sys[i].a;
    return 0;
}
JF(jstring, EcuMenu, jniVciDownLoadFlieName, jlong a) { const Sys *s = sysAt(a); return S(e, s ? s->prog : "flash"); }
JF(jint, EcuMenu, jniEnterEcu, jlong a)
{
    const Sys *s = sysAt(a);
    unsigned char p[3] = {0x30, 2, 0}, b[RX];
    if (!s || !s->ecu) return 0;
    p[2] = s->ecu;
    if (xfer(e, p, 3, b) < 0) return 0;
    if (s->dtc) {
        clr[dtcAt(s->dtc)] = 0;
        sv(e, "readDtcPosAddr", "J", 1, s->dtc);
    }
    return s->enter;
}
JF(void, EcuMenu, jniExitEcu) {}
JF(jstring, EcuMenu, jniLoadEcuMenu, jlong a)
{
    const Layer *l = layer(ecuL, NE(ecuL), a);
    ecu = l ? l : &none;
    return S(e, l ? "SUCCESS" : "菜单加载失败");
}
JF(jlong, EcuMenu, jniGetEcuMenuAddress, jint i) { const Row *r = row(ecu, i); return r ? r->a : 0; }
JF(jstring, EcuMenu, jniGetEcuTitle) { return S(e, ecu->title); }
JF(jstring, EcuMenu, jniGetEcuMenuContent, jint i) { const Row *r = row(ecu, i); return S(e, r ? r->t : ""); }
JF(jint, EcuMenu, jniGetEcuMenuSum) { return ecu->n; }
JF(jstring, EcuMenu, jniGetEcuMenuMode, jint i) { const Row *r = row(ecu, i); return S(e, r ? r->m : ""); }

/* ---- Step ---- */
static int nbtn(const Dollar *d)
{
    int n = 0;
    while (d && d->b && d->b[n].n) n++;
    return n;
}
static const Btn *btn(const Dollar *d, int i) { return i >= 0 && i < nbtn(d) ? &d->b[i] : NULL; }

/* InputBox: exactly len digits; Input: any text */
static const char *check(const Dollar *d, const char *t)
{
    int i, n = strlen(t);
    if (!d || !d->len) return n ? "Next" : "Error";
    for (i = 0; i < n; i++) if (!isdigit((unsigned char)t[i])) return "Error";
    return n == d->len ? "Next" : "Error";
}

JF(jint, Step, jniInitStepInfo, jlong a)
{
    int i;
    sc = NULL;
    for (i = 0; i < NE(scr); i++) if (scr[i].a == a) sc = &scr[i];
    dnum = sc ? sc->n : 0;
    dpos = bnum = 0;
    cd = NULL;
    return dnum;
}
JF(jint, Step, jniGetDollarNum) { return dnum; }
JF(void, Step, jniSetDollarNum, jint n) { dnum = n; }
JF(jint, Step, jniGetCurrentDollarPos) { return dpos; }
JF(void, Step, jniSetCurrentDollarPos, jint n) { dpos = n; }
JF(jlong, Step, jniGetDollarAddr, jint n) { return sc ? sc->a + 1 + n : 0; }
JF(jint, Step, jniGetButtonNum) { return bnum; }
JF(void, Step, jniSetButtonNum, jint n) { bnum = n; }
JF(jstring, Step, jniGetButtonName, jint i) { const Btn *b = btn(cd, i); return S(e, b ? b->n : ""); }
JF(jstring, Step, jniGetAfterTouchButtonLogic, jint i) { const Btn *b = btn(cd, i); return S(e, b ? b->l : "Exit"); }
JF(jlong, Step, jniGetButtonStrAddr) { return cd && cd->bs ? cda : 0; }
JF(jstring, Step, jniGetDollarArg) { return S(e, cd ? cd->arg : ""); }
JF(jlong, Step, jniGetDelaymsTime) { return cd && cd->arg ? atol(cd->arg) : 0; }
JF(jstring, Step, jniGetFaceInfo, jlong a)
{
    const Dollar *d = dol(a);
    int v;
    if (!d) return S(e, "Exit");
    cd = d;
    cda = a;
    bnum = nbtn(d);
    if (!strcmp(d->f, "Flash")) {
        jclass k = (*e)->FindClass(e, "com/quabetia/vpad/Step");
        jmethodID m = k ? (*e)->GetStaticMethodID(e, k, "flashTips", "(Ljava/lang/String;)V") : NULL;
        if (m) (*e)->CallStaticVoidMethod(e, k, m, S(e, d->txt));
        (*e)->ExceptionClear(e);
    } else if (!strcmp(d->f, "EndAndNext")) {
        for (v = 20; v <= 100; v += 20) {
            usleep(300000);
            sv(e, "rate", "I", 1, v);
        }
    }
    return S(e, d->f);
}
JF(jstring, Step, jniButtonGoto, jint i)
{
    const Btn *b = btn(cd, i);
    if (b) dpos = b->v;
    return S(e, "Continue");
}
JF(jstring, Step, jniButtonSend, jlong a, jint i)
{
    const Dollar *d = dol(a);
    const Btn *b = btn(d ? d : cd, i);
    if (b && b->e) wr(e, b->e, b->d, b->v);
    return S(e, "Continue");
}
JF(jstring, Step, jniTouchListName, jint i)
{
    const Btn *b = i >= 0 && i < NE(lst) ? &lst[i] : NULL;
    if (!b) return S(e, "Exit");
    if (!strcmp(b->l, "ButtonGoto")) {
        dpos = b->v;
        return S(e, "Continue");
    }
    return S(e, b->l);
}
JF(void, Step, jniExitStep) { dnum = dpos = bnum = 0; }
JF(jstring, Step, jniInput, jlong a, jint i, jstring s)
{
    const Dollar *d = dol(a);
    char t[128];
    utf(e, s, t, sizeof t);
    return S(e, check(d ? d : cd, t));
}
JF(jint, Step, jniGetListSum) { return cd && !strcmp(cd->f, "List") ? NE(lst) : 0; }
JF(jstring, Step, jniGetListName, jint i) { return S(e, i >= 0 && i < NE(lst) ? lst[i].n : ""); }
JF(jint, Step, jniGetInputLen) { return cd ? cd->len : 0; }
JF(jstring, Step, jniInputBoxInfoCheckAndSave)
{
    jclass k = (*e)->FindClass(e, "com/quabetia/vpad/Step");
    jmethodID m = k ? (*e)->GetStaticMethodID(e, k, "getInputStr", "()Ljava/lang/String;") : NULL;
    jobject s = m ? (*e)->CallStaticObjectMethod(e, k, m) : NULL;
    char t[128];
    if ((*e)->ExceptionCheck(e)) s = NULL;
    (*e)->ExceptionClear(e);
    utf(e, s, t, sizeof t);
    return S(e, check(cd, t));
}
JF(jstring, Step, jniInputShortTips)
{
    const char *p = cd && cd->arg ? strstr(cd->arg, "tips=") : NULL;
    return S(e, p ? p + 5 : "");
}

/* ---- Act ---- */
JI(jobjectArray, Act, jniGetActItemInfo, jlong a)
{
    jobjectArray r;
    char b[80];
    int i;
    if (res(a) != ACT_ENG) {
        r = SA(e, 1);
        put(e, r, 0, "ERROR:无动作测试项");
        return r;
    }
    r = SA(e, NE(actI) + 1);
    put(e, r, 0, "动作测试");
    for (i = 0; i < NE(actI); i++) {
        snprintf(b, sizeof b, "%s\"\"%ld", actI[i].n, actI[i].a);
        put(e, r, i + 1, b);
    }
    return r;
}

/* ---- EcuConfig ---- */
JF(jint, EcuConfig, jniInitConfig, jlong a)
{
    cfgOn = res(a) == CFG_ENG;
    return cfgOn ? NE(cfgI) : 0;
}
JF(jstring, EcuConfig, jniFlashConfigValAndUnit)
{
    unsigned char b[RX];
    const unsigned char *d;
    int i;
    if (!cfgOn) return S(e, "无配置项");
    for (i = 0; i < NE(cfgI); i++) {
        if (readItem(e, CFG_ECU, cfgI[i].did, b, &d) < 2) return S(e, "通信中断或汽车无应答!");
        cfgV[i] = cfgP[i] = (d[0] << 8 | d[1]) % cfgI[i].no;
    }
    return S(e, "SUCCESS");
}
JF(jint, EcuConfig, jniGetConfigSum) { return cfgOn ? NE(cfgI) : 0; }
JF(jstring, EcuConfig, jniGetConfigContent, jint i) { return S(e, i >= 0 && i < NE(cfgI) ? cfgI[i].n : ""); }
JF(jstring, EcuConfig, jniGetConfigVal, jint i) { return S(e, i >= 0 && i < NE(cfgI) ? cfgI[i].o[cfgV[i]] : ""); }
JF(jstring, EcuConfig, jniGetConfigUnit, jint i) { return S(e, ""); }
JF(jint, EcuConfig, jniInitConfigSub, jint i)
{
    cfgSub = i >= 0 && i < NE(cfgI) ? i : 0;
    return cfgI[cfgSub].no;
}
JF(jint, EcuConfig, getConfigSubSum) { return cfgI[cfgSub].no; }
JF(jstring, EcuConfig, jniGetConfigSubContent, jint j) { return S(e, j >= 0 && j < cfgI[cfgSub].no ? cfgI[cfgSub].o[j] : ""); }
JF(jint, EcuConfig, jniSetSelectConfigSubToFrames, jint j)
{
    if (j < 0 || j >= cfgI[cfgSub].no) return 0;
    cfgP[cfgSub] = j;
    return 1;
}
JF(jstring, EcuConfig, jniSendConfigFrames)
{
    unsigned char b[RX];
    int i, ok = cfgOn;
    for (i = 0; cfgOn && i < NE(cfgI); i++) {
        unsigned char p[6] = {0x30, 3, CFG_ECU, cfgI[i].did, 0, cfgP[i]};
        if (xfer(e, p, 6, b) < 0) ok = 0; else cfgV[i] = cfgP[i];
    }
    return S(e, ok ? "配置写入成功" : "配置写入失败");
}

/* ---- Stream ---- */
JI(jobjectArray, Stream, jniGetStreamContent, jlong a)
{
    const Item *l[16];
    return names(e, l, slist(a, l));
}
JF(jobjectArray, Stream, jniGetStreamFrames, jlong a, jint st, jint cnt, jintArray ix)
{
    const Item *l[16];
    return frames(e, l, slist(a, l), st, cnt, ix);
}
JF(jobjectArray, Stream, jniFlashValAndUnit, jlong a, jint st, jint cnt, jintArray ix, jobjectArray fr, jint fn)
{
    const Item *l[16];
    return vals(e, l, slist(a, l), st, cnt, ix, fr);
}
JF(jbyteArray, Stream, jniStrToFrame, jstring s) { return tofr(e, s); }

/* ---- StreamSpec: the engine polls one item per call ---- */
JI(jobjectArray, StreamSpec, jniGetStreamContent, jlong a)
{
    const Item *l[16];
    spec = strmAt(a);
    acb = -1;
    return names(e, l, slist(a, l));
}
JF(jstring, StreamSpec, jniFlashValAndUnit, jint i)
{
    const Strm *s = spec;
    const Item *it;
    unsigned char b[RX];
    const unsigned char *d;
    char o[128];
    int m;
    usleep(20000);
    if (!s || i < 0 || i >= s->n) return S(e, "RSP_OT");
    it = &s->it[i];
    if (it->k == K_SW && (m = sv(e, "streamDeviceButtonSta", "I", 0, 0) & 1) != acb) {
        wr(e, it->ecu, it->did, m);
        acb = m;
    }
    if ((m = readItem(e, it->ecu, it->did, b, &d)) < 0) return S(e, "RSP_OT");
    fmt(it, d, m, o);
    return S(e, o);
}

/* ---- StrKang: groups of KANG_BMS; the item list of the picked groups is kept ---- */
JI(jobjectArray, StrKang, jniGetStrkangMainContent, jlong a)
{
    int i, n = res(a) == KANG_BMS ? NE(kgrp) : 0;
    jobjectArray r = SA(e, n);
    for (i = 0; i < n; i++) put(e, r, i, kgrp[i].n);
    return r;
}
JI(jobjectArray, StrKang, jniGetStreamContent, jint smax, jintArray sp)
{
    int i, j, g, n = 0, m = sp ? (*e)->GetArrayLength(e, sp) : 0;
    for (i = 0; i < smax && i < m; i++) {
        (*e)->GetIntArrayRegion(e, sp, i, 1, &g);
        for (j = 0; g >= 0 && g < NE(kgrp) && j < kgrp[g].c && n < 16; j++) kl[n++] = &cells[kgrp[g].i + j];
    }
    kn = n;
    return names(e, kl, n);
}
JF(jobjectArray, StrKang, jniGetStreamFrames, jlong a, jint st, jint cnt, jintArray ix) { return frames(e, kl, kn, st, cnt, ix); }
JF(jobjectArray, StrKang, jniFlashValAndUnit, jlong a, jint st, jint cnt, jintArray ix, jobjectArray fr, jint fn)
{
    return vals(e, kl, kn, st, cnt, ix, fr);
}
JF(jbyteArray, StrKang, jniStrToFrame, jstring s) { return tofr(e, s); }

/* ---- DTC: fixed lists; entering the system restores them ---- */
static const Dtc *dtc(int i) { return dcur >= 0 && i >= 0 && i < dsum && i < dtcN[dcur].n ? &dtcN[dcur].d[i] : NULL; }
JF(jint, DTC, jniInitDtc, jlong a)
{
    dcur = dtcAt(res(a));
    if (dcur < 0) {
        dsum = 0;
        strcpy(tips, "读取故障码失败");
        return -1;
    }
    dsum = clr[dcur] ? 0 : dtcN[dcur].n;
    if (dsum) snprintf(tips, sizeof tips, "共读取到%d个故障码", dsum);
    else strcpy(tips, "系统正常,无故障码");
    return dsum;
}
JF(jint, DTC, jniGetDtcSum) { return dsum; }
JF(jstring, DTC, jniGetDtcCode, jint i) { const Dtc *d = dtc(i); return S(e, d ? d->c : ""); }
JF(jstring, DTC, jniGetDtcStatus, jint i) { const Dtc *d = dtc(i); return S(e, d ? d->s : ""); }
JF(jstring, DTC, jniGetDtcContent, jint i) { const Dtc *d = dtc(i); return S(e, d ? d->t : ""); }
JF(jint, DTC, jniClearDtc, jlong a)
{
    int i = dtcAt(res(a));
    if (i < 0) {
        strcpy(tips, "清除故障码失败");
        return 0;
    }
    clr[i] = 1;
    dcur = i;
    dsum = 0;
    strcpy(tips, "故障码已清除");
    return 1;
}
JF(jstring, DTC, jniGetDtcTips) { return S(e, tips); }

/* Robolectric gives each test its own data folder, so the app's loaders load a fresh copy of this
   library in each test, and a native first called later would bind to any copy, each with its own state.
   The first copy binds every native of the engine's classes to itself, so the state stays one. */
JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *r)
{
    static const char *cls[] = {"CarMenu", "EcuMenu", "Step", "Act", "EcuConfig", "Stream", "StreamSpec", "StrKang", "DTC"};
    JNIEnv *e;
    Dl_info di;
    void *self;
    char n[200];
    int i, j;
    if (getenv("VPAD_DIAG_BOUND") || (*vm)->GetEnv(vm, (void **)&e, JNI_VERSION_1_6) || !dladdr((void *)S, &di)
        || !(self = dlopen(di.dli_fname, RTLD_LAZY | RTLD_NOLOAD)))
        return JNI_VERSION_1_6;
    setenv("VPAD_DIAG_BOUND", "1", 1);
    jclass C = (*e)->FindClass(e, "java/lang/Class"), M = (*e)->FindClass(e, "java/lang/reflect/Method"),
        T = (*e)->FindClass(e, "java/lang/invoke/MethodType");
    jmethodID dm = (*e)->GetMethodID(e, C, "getDeclaredMethods", "()[Ljava/lang/reflect/Method;"),
        mo = (*e)->GetMethodID(e, M, "getModifiers", "()I"), mn = (*e)->GetMethodID(e, M, "getName", "()Ljava/lang/String;"),
        mr = (*e)->GetMethodID(e, M, "getReturnType", "()Ljava/lang/Class;"),
        mp = (*e)->GetMethodID(e, M, "getParameterTypes", "()[Ljava/lang/Class;"),
        tm = (*e)->GetStaticMethodID(e, T, "methodType", "(Ljava/lang/Class;[Ljava/lang/Class;)Ljava/lang/invoke/MethodType;"),
        td = (*e)->GetMethodID(e, T, "toMethodDescriptorString", "()Ljava/lang/String;");
    for (i = 0; i < NE(cls); i++) {
        jclass k;
        jobjectArray ms;
        snprintf(n, sizeof n, "com/quabetia/vpad/%s", cls[i]);
        if (!(k = (*e)->FindClass(e, n)) || !(ms = (*e)->CallObjectMethod(e, k, dm))) {
            (*e)->ExceptionClear(e);
            continue;
        }
        for (j = 0; j < (*e)->GetArrayLength(e, ms) && !(*e)->PushLocalFrame(e, 16); j++) {
            jobject m = (*e)->GetObjectArrayElement(e, ms, j);
            char nm[64], sig[200];
            JNINativeMethod r1;
            if ((*e)->CallIntMethod(e, m, mo) & 0x100) {
                utf(e, (*e)->CallObjectMethod(e, m, mn), nm, sizeof nm);
                utf(e, (*e)->CallObjectMethod(e, (*e)->CallStaticObjectMethod(e, T, tm, (*e)->CallObjectMethod(e, m, mr),
                    (*e)->CallObjectMethod(e, m, mp)), td), sig, sizeof sig);
                snprintf(n, sizeof n, "Java_com_quabetia_vpad_%s_%s", cls[i], nm);
                r1.name = nm; r1.signature = sig; r1.fnPtr = dlsym(self, n);
                if (r1.fnPtr) (*e)->RegisterNatives(e, k, &r1, 1);
            }
            (*e)->ExceptionClear(e);
            (*e)->PopLocalFrame(e, NULL);
        }
    }
    dlclose(self);
    return JNI_VERSION_1_6;
}
