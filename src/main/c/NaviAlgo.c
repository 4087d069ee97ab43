/*
 * Native routing library for com.garvono.service.AdjListJava.
 *
 * Edges: Direct 0 = both ways, 1 = only FromNode -> ToNode, 2 = only ToNode -> FromNode
 * (any other value counts as both ways). Weight is the edge length.
 *
 * GetRoutePath returns "id,id,...,id,distance" from start to end. It returns "" when there
 * is no path or when start or end is on no edge; start == end on a known node gives "id,0".
 *
 * GetDirection returns the turn at b in whole degrees, -180..180, 0 = straight on. It is
 * positive when a -> b -> c bends to the right on the map picture (y axis pointing down)
 * and negative when it bends to the left.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define RAD_TO_DEG (180.0 / 3.14159265358979323846)

typedef struct { int from, to, dir; double w; } EdgeRec;
typedef struct { int id; char *type; double x, y, z; } NodeRec;
typedef struct { int to; double w; } Arc;

static EdgeRec *edges;
static int nedges;
static NodeRec *nodes;
static int nnodes;
static jlong coordType;

/* Graph built from the edges: ids is the sorted list of distinct node ids, and the
 * arcs leaving ids[i] are arcs[arcStart[i]] .. arcs[arcStart[i + 1] - 1]. */
static int *ids;
static int nids;
static int *arcStart;
static Arc *arcs;

static int cmpInt(const void *a, const void *b)
{
    int x = *(const int *)a, y = *(const int *)b;
    return (x > y) - (x < y);
}

static int indexOf(int id)
{
    int *p = ids ? bsearch(&id, ids, nids, sizeof *ids, cmpInt) : NULL;
    return p ? (int)(p - ids) : -1;
}

static NodeRec *findNode(int id)
{
    int i;
    for (i = 0; i < nnodes; i++)
        if (nodes[i].id == id)
            return &nodes[i];
    return NULL;
}

static void freeTopo(void)
{
    free(edges);
    free(ids);
    free(arcStart);
    free(arcs);
    edges = NULL;
    ids = arcStart = NULL;
    arcs = NULL;
    nedges = nids = 0;
}

static void freeNodes(void)
{
    int i;
    for (i = 0; i < nnodes; i++)
        free(nodes[i].type);
    free(nodes);
    nodes = NULL;
    nnodes = 0;
}

static void addArc(int *fill, int from, int to, double w)
{
    int a = indexOf(from);
    arcs[fill[a]].to = indexOf(to);
    arcs[fill[a]].w = w;
    fill[a]++;
}

static void buildGraph(void)
{
    int i, *fill;

    ids = malloc((2 * nedges + 1) * sizeof *ids);
    for (i = 0; i < nedges; i++) {
        ids[2 * i] = edges[i].from;
        ids[2 * i + 1] = edges[i].to;
    }
    qsort(ids, 2 * nedges, sizeof *ids, cmpInt);
    nids = 0;
    for (i = 0; i < 2 * nedges; i++)
        if (nids == 0 || ids[nids - 1] != ids[i])
            ids[nids++] = ids[i];

    arcStart = calloc(nids + 1, sizeof *arcStart);
    fill = calloc(nids + 1, sizeof *fill);
    arcs = malloc((2 * nedges + 1) * sizeof *arcs);
    for (i = 0; i < nedges; i++) {
        if (edges[i].dir != 2)
            arcStart[indexOf(edges[i].from) + 1]++;
        if (edges[i].dir != 1)
            arcStart[indexOf(edges[i].to) + 1]++;
    }
    for (i = 0; i < nids; i++) {
        arcStart[i + 1] += arcStart[i];
        fill[i] = arcStart[i];
    }
    for (i = 0; i < nedges; i++) {
        if (edges[i].dir != 2)
            addArc(fill, edges[i].from, edges[i].to, edges[i].w);
        if (edges[i].dir != 1)
            addArc(fill, edges[i].to, edges[i].from, edges[i].w);
    }
    free(fill);
}

static int arrayCount(JNIEnv *env, jobjectArray arr, jint n)
{
    int len = arr ? (*env)->GetArrayLength(env, arr) : 0;
    return n < len ? (n < 0 ? 0 : n) : len;
}

static void readPoint(JNIEnv *env, jobject p, double *x, double *y, double *z)
{
    jclass cls = (*env)->GetObjectClass(env, p);
    *x = (*env)->GetDoubleField(env, p, (*env)->GetFieldID(env, cls, "x", "D"));
    *y = (*env)->GetDoubleField(env, p, (*env)->GetFieldID(env, cls, "y", "D"));
    *z = (*env)->GetDoubleField(env, p, (*env)->GetFieldID(env, cls, "z", "D"));
}

static void writePoint(JNIEnv *env, jobject p, double x, double y, double z, int nodeId)
{
    jclass cls = (*env)->GetObjectClass(env, p);
    (*env)->SetDoubleField(env, p, (*env)->GetFieldID(env, cls, "x", "D"), x);
    (*env)->SetDoubleField(env, p, (*env)->GetFieldID(env, cls, "y", "D"), y);
    (*env)->SetDoubleField(env, p, (*env)->GetFieldID(env, cls, "z", "D"), z);
    (*env)->SetIntField(env, p, (*env)->GetFieldID(env, cls, "nodeId", "I"), nodeId);
}

JNIEXPORT jint JNICALL Java_com_garvono_service_AdjListJava_InitTopoData(
    JNIEnv *env, jobject self, jobjectArray arr, jint n)
{
    int i, count = arrayCount(env, arr, n);
    jclass cls;
    jfieldID fFrom, fTo, fDir, fW;

    (void)self;
    freeTopo();
    if (count == 0)
        return 0;
    cls = (*env)->FindClass(env, "com/garvono/model/BaseEdgeInfo");
    if (cls == NULL)
        return 0;
    fFrom = (*env)->GetFieldID(env, cls, "FromNode", "I");
    fTo = (*env)->GetFieldID(env, cls, "ToNode", "I");
    fDir = (*env)->GetFieldID(env, cls, "Direct", "I");
    fW = (*env)->GetFieldID(env, cls, "Weight", "D");
    edges = malloc(count * sizeof *edges);
    for (i = 0; i < count; i++) {
        jobject o = (*env)->GetObjectArrayElement(env, arr, i);
        if (o == NULL)
            continue;
        edges[nedges].from = (*env)->GetIntField(env, o, fFrom);
        edges[nedges].to = (*env)->GetIntField(env, o, fTo);
        edges[nedges].dir = (*env)->GetIntField(env, o, fDir);
        edges[nedges].w = (*env)->GetDoubleField(env, o, fW);
        nedges++;
        (*env)->DeleteLocalRef(env, o);
    }
    buildGraph();
    return nedges;
}

JNIEXPORT jint JNICALL Java_com_garvono_service_AdjListJava_InitNodePosition(
    JNIEnv *env, jobject self, jobjectArray arr, jint n)
{
    int i, count = arrayCount(env, arr, n);
    jclass cls;
    jfieldID fId, fType, fX, fY, fZ;

    (void)self;
    freeNodes();
    if (count == 0)
        return 0;
    cls = (*env)->FindClass(env, "com/garvono/model/BaseNodeInfo");
    if (cls == NULL)
        return 0;
    fId = (*env)->GetFieldID(env, cls, "Id", "I");
    fType = (*env)->GetFieldID(env, cls, "TypId", "Ljava/lang/String;");
    fX = (*env)->GetFieldID(env, cls, "X", "D");
    fY = (*env)->GetFieldID(env, cls, "Y", "D");
    fZ = (*env)->GetFieldID(env, cls, "Z", "D");
    nodes = malloc(count * sizeof *nodes);
    for (i = 0; i < count; i++) {
        jobject o = (*env)->GetObjectArrayElement(env, arr, i);
        jstring t;
        NodeRec *r = &nodes[nnodes];
        if (o == NULL)
            continue;
        r->id = (*env)->GetIntField(env, o, fId);
        r->x = (*env)->GetDoubleField(env, o, fX);
        r->y = (*env)->GetDoubleField(env, o, fY);
        r->z = (*env)->GetDoubleField(env, o, fZ);
        r->type = NULL;
        t = (jstring)(*env)->GetObjectField(env, o, fType);
        if (t != NULL) {
            const char *s = (*env)->GetStringUTFChars(env, t, NULL);
            r->type = malloc(strlen(s) + 1);
            strcpy(r->type, s);
            (*env)->ReleaseStringUTFChars(env, t, s);
            (*env)->DeleteLocalRef(env, t);
        }
        nnodes++;
        (*env)->DeleteLocalRef(env, o);
    }
    return nnodes;
}

JNIEXPORT void JNICALL Java_com_garvono_service_AdjListJava_SetCoordType(
    JNIEnv *env, jobject self, jlong type)
{
    (void)env;
    (void)self;
    coordType = type;
}

JNIEXPORT void JNICALL Java_com_garvono_service_AdjListJava_ClearToExit(JNIEnv *env, jobject self)
{
    (void)env;
    (void)self;
    freeTopo();
    freeNodes();
    coordType = 0;
}

JNIEXPORT jstring JNICALL Java_com_garvono_service_AdjListJava_GetRoutePath(
    JNIEnv *env, jobject self, jint start, jint end)
{
    int s = indexOf(start), t = indexOf(end), i, k, u, len;
    double *dist;
    int *prev, *path;
    char *done, *buf, *p;
    jstring res;

    (void)self;
    if (s < 0 || t < 0)
        return (*env)->NewStringUTF(env, "");
    dist = malloc(nids * sizeof *dist);
    prev = malloc(nids * sizeof *prev);
    done = calloc(nids, 1);
    for (i = 0; i < nids; i++) {
        dist[i] = HUGE_VAL;
        prev[i] = -1;
    }
    dist[s] = 0;
    for (;;) {
        u = -1;
        for (i = 0; i < nids; i++)
            if (!done[i] && dist[i] < HUGE_VAL && (u < 0 || dist[i] < dist[u]))
                u = i;
        if (u < 0 || u == t)
            break;
        done[u] = 1;
        for (k = arcStart[u]; k < arcStart[u + 1]; k++)
            if (dist[u] + arcs[k].w < dist[arcs[k].to]) {
                dist[arcs[k].to] = dist[u] + arcs[k].w;
                prev[arcs[k].to] = u;
            }
    }

    if (t != s && prev[t] < 0) {
        res = (*env)->NewStringUTF(env, "");
    } else {
        len = 0;
        for (u = t; u >= 0; u = prev[u])
            len++;
        path = malloc(len * sizeof *path);
        for (u = t, i = len - 1; u >= 0; u = prev[u], i--)
            path[i] = ids[u];
        buf = malloc(len * 12 + 32);
        p = buf;
        for (i = 0; i < len; i++)
            p += sprintf(p, "%d,", path[i]);
        sprintf(p, "%.10g", dist[t]);
        /* Keep a '.' decimal point whatever LC_NUMERIC the process runs with. */
        for (; *p; p++)
            if (*p == ',')
                *p = '.';
        res = (*env)->NewStringUTF(env, buf);
        free(buf);
        free(path);
    }
    free(dist);
    free(prev);
    free(done);
    return res;
}

JNIEXPORT jint JNICALL Java_com_garvono_service_AdjListJava_GetMinDistancePoint(
    JNIEnv *env, jobject self, jobject pos, jstring type, jobject out)
{
    double x, y, z, d, best = HUGE_VAL;
    const char *s;
    NodeRec *hit = NULL;
    int i;

    (void)self;
    if (pos == NULL || type == NULL || out == NULL)
        return -1;
    readPoint(env, pos, &x, &y, &z);
    s = (*env)->GetStringUTFChars(env, type, NULL);
    for (i = 0; i < nnodes; i++) {
        NodeRec *r = &nodes[i];
        if (r->type == NULL || strcmp(r->type, s) != 0)
            continue;
        d = (r->x - x) * (r->x - x) + (r->y - y) * (r->y - y) + (r->z - z) * (r->z - z);
        if (d < best) {
            best = d;
            hit = r;
        }
    }
    (*env)->ReleaseStringUTFChars(env, type, s);
    if (hit == NULL)
        return -1;
    writePoint(env, out, hit->x, hit->y, hit->z, hit->id);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_garvono_service_AdjListJava_GetMinDistancePointByNode(
    JNIEnv *env, jobject self, jobject pos, jlong nodeId, jobject out)
{
    double x, y, z, best = HUGE_VAL, bx = 0, by = 0, bz = 0;
    int i;

    (void)self;
    if (pos == NULL || out == NULL)
        return -1;
    readPoint(env, pos, &x, &y, &z);
    for (i = 0; i < nedges; i++) {
        NodeRec *a, *b;
        double dx, dy, dz, len2, t, px, py, pz, d;
        if (edges[i].from != nodeId && edges[i].to != nodeId)
            continue;
        a = findNode(edges[i].from);
        b = findNode(edges[i].to);
        if (a == NULL || b == NULL)
            continue;
        dx = b->x - a->x;
        dy = b->y - a->y;
        dz = b->z - a->z;
        len2 = dx * dx + dy * dy + dz * dz;
        t = len2 > 0 ? ((x - a->x) * dx + (y - a->y) * dy + (z - a->z) * dz) / len2 : 0;
        t = t < 0 ? 0 : (t > 1 ? 1 : t);
        px = a->x + t * dx;
        py = a->y + t * dy;
        pz = a->z + t * dz;
        d = (px - x) * (px - x) + (py - y) * (py - y) + (pz - z) * (pz - z);
        if (d < best) {
            best = d;
            bx = px;
            by = py;
            bz = pz;
        }
    }
    if (best == HUGE_VAL)
        return -1;
    writePoint(env, out, bx, by, bz, (int)nodeId);
    return 0;
}

JNIEXPORT jshort JNICALL Java_com_garvono_service_AdjListJava_GetDirection(
    JNIEnv *env, jobject self, jobject a, jobject b, jobject c)
{
    double ax, ay, bx, by, cx, cy, z, ux, uy, vx, vy;

    (void)self;
    if (a == NULL || b == NULL || c == NULL)
        return 0;
    readPoint(env, a, &ax, &ay, &z);
    readPoint(env, b, &bx, &by, &z);
    readPoint(env, c, &cx, &cy, &z);
    ux = bx - ax;
    uy = by - ay;
    vx = cx - bx;
    vy = cy - by;
    /* With y pointing down, a positive cross product is a right turn on the picture. */
    return (jshort)lround(atan2(ux * vy - uy * vx, ux * vx + uy * vy) * RAD_TO_DEG);
}
