/*
 * Int constants grouped into nested classes named after resource kinds; Styleable also holds int
 * arrays together with positions into them. Each int is a compile-time constant, so Java copies
 * its value into every class that reads it, and a change here reaches callers only once they are
 * recompiled.
 */
package app.res;

public final class Res {

	/**
	 * The private constructor here and in each nested class allows no instance; members are
	 * reached statically, e.g. Res.Id.a.
	 */
	private Res() {
	}

	/**
	 * Twenty-one values rising from 2130968622 (a) to 2130969529 (u); d through i fill the first
	 * six places of Styleable.r.
	 */
	public static final class Attr {
		public static final int a = 2130968622;
		public static final int b = 2130968842;
		public static final int c = 2130968991;
		public static final int d = 2130968993;
		public static final int e = 2130968994;
		public static final int f = 2130968995;
		public static final int g = 2130968996;
		public static final int h = 2130968997;
		public static final int i = 2130968998;
		public static final int j = 2130969000;
		public static final int k = 2130969001;
		public static final int l = 2130969002;
		public static final int m = 2130969073;
		public static final int n = 2130969083;
		public static final int o = 2130969084;
		public static final int p = 2130969085;
		public static final int q = 2130969130;
		public static final int r = 2130969139;
		public static final int s = 2130969140;
		public static final int t = 2130969387;
		public static final int u = 2130969529;

		private Attr() {
		}
	}

	/**
	 * Seven values: a to c are consecutive from 2131099875, d stands alone, and e to g run on from
	 * 2131099894.
	 */
	public static final class Bool {
		public static final int a = 2131099875;
		public static final int b = 2131099876;
		public static final int c = 2131099877;
		public static final int d = 2131099885;
		public static final int e = 2131099894;
		public static final int f = 2131099895;
		public static final int g = 2131099896;

		private Bool() {
		}
	}

	/**
	 * Twenty-two values in two consecutive runs, a to g from 2131165283 and h to v from
	 * 2131165592.
	 */
	public static final class Dimen {
		public static final int a = 2131165283;
		public static final int b = 2131165284;
		public static final int c = 2131165285;
		public static final int d = 2131165286;
		public static final int e = 2131165287;
		public static final int f = 2131165288;
		public static final int g = 2131165289;
		public static final int h = 2131165592;
		public static final int i = 2131165593;
		public static final int j = 2131165594;
		public static final int k = 2131165595;
		public static final int l = 2131165596;
		public static final int m = 2131165597;
		public static final int n = 2131165598;
		public static final int o = 2131165599;
		public static final int p = 2131165600;
		public static final int q = 2131165601;
		public static final int r = 2131165602;
		public static final int s = 2131165603;
		public static final int t = 2131165604;
		public static final int u = 2131165605;
		public static final int v = 2131165606;

		private Dimen() {
		}
	}

	/**
	 * Twelve consecutive values, from 2131231142 at a to 2131231153 at l.
	 */
	public static final class Drawable2 {
		public static final int a = 2131231142;
		public static final int b = 2131231143;
		public static final int c = 2131231144;
		public static final int d = 2131231145;
		public static final int e = 2131231146;
		public static final int f = 2131231147;
		public static final int g = 2131231148;
		public static final int h = 2131231149;
		public static final int i = 2131231150;
		public static final int j = 2131231151;
		public static final int k = 2131231152;
		public static final int l = 2131231153;

		private Drawable2() {
		}
	}

	/**
	 * Forty values; the upper-case names come first in the source but hold the larger numbers,
	 * continuing the lower-case run, so z is 2131362234 and A is 2131362235.
	 */
	public static final class Id {
		public static final int A = 2131362235;
		public static final int B = 2131362309;
		public static final int C = 2131362310;
		public static final int D = 2131362311;
		public static final int E = 2131362376;
		public static final int F = 2131362381;
		public static final int G = 2131362404;
		public static final int H = 2131362405;
		public static final int I = 2131362406;
		public static final int J = 2131362413;
		public static final int K = 2131362414;
		public static final int L = 2131362442;
		public static final int M = 2131362443;
		public static final int N = 2131362453;
		public static final int a = 2131361850;
		public static final int b = 2131361858;
		public static final int c = 2131361860;
		public static final int d = 2131361861;
		public static final int e = 2131361868;
		public static final int f = 2131361869;
		public static final int g = 2131361882;
		public static final int h = 2131361895;
		public static final int i = 2131361896;
		public static final int j = 2131361933;
		public static final int k = 2131361953;
		public static final int l = 2131362002;
		public static final int m = 2131362003;
		public static final int n = 2131362076;
		public static final int o = 2131362094;
		public static final int p = 2131362095;
		public static final int q = 2131362107;
		public static final int r = 2131362110;
		public static final int s = 2131362160;
		public static final int t = 2131362162;
		public static final int u = 2131362163;
		public static final int v = 2131362179;
		public static final int w = 2131362231;
		public static final int x = 2131362232;
		public static final int y = 2131362233;
		public static final int z = 2131362234;

		private Id() {
		}
	}

	public static final class Layout {
		public static final int a = 2131427332;
		public static final int b = 2131427352;

		private Layout() {
		}
	}

	/**
	 * Fifteen values from 2131558522 to 2131558537; 2131558526 is skipped, so e is two above d.
	 */
	public static final class Mipmap {
		public static final int a = 2131558522;
		public static final int b = 2131558523;
		public static final int c = 2131558524;
		public static final int d = 2131558525;
		public static final int e = 2131558527;
		public static final int f = 2131558528;
		public static final int g = 2131558529;
		public static final int h = 2131558530;
		public static final int i = 2131558531;
		public static final int j = 2131558532;
		public static final int k = 2131558533;
		public static final int l = 2131558534;
		public static final int m = 2131558535;
		public static final int n = 2131558536;
		public static final int o = 2131558537;

		private Mipmap() {
		}
	}

	public static final class Raw {
		public static final int a = 2131820866;

		private Raw() {
		}
	}

	/**
	 * Thirteen values: a to j consecutive from 2131886467, k and l at 2131886713 and 2131886714, m
	 * alone at 2131886822.
	 */
	public static final class Str {
		public static final int a = 2131886467;
		public static final int b = 2131886468;
		public static final int c = 2131886469;
		public static final int d = 2131886470;
		public static final int e = 2131886471;
		public static final int f = 2131886472;
		public static final int g = 2131886473;
		public static final int h = 2131886474;
		public static final int i = 2131886475;
		public static final int j = 2131886476;
		public static final int k = 2131886713;
		public static final int l = 2131886714;
		public static final int m = 2131886822;

		private Str() {
		}
	}

	/**
	 * Seven int arrays, each followed by constants counting from 0 to its length minus one that
	 * name positions in it. Every entry of 2130968622 or more equals an Attr value, except
	 * 2130969074 in a and 2130968999 in r; smaller entries match no constant here.
	 */
	public static final class Styleable {
		public static final int[] a = { 16843173, 16843551, 16844359, 2130968622, 2130969074 };
		/**
		 * b to f are positions 0 to 4 in a; e = 3 picks 2130968622, which equals Attr.a.
		 */
		public static final int b = 0;
		public static final int c = 1;
		public static final int d = 2;
		public static final int e = 3;
		public static final int f = 4;
		/**
		 * h and i are positions 0 and 1 in g, whose entries equal Attr.m and Attr.t.
		 */
		public static final int[] g = { 2130969073, 2130969387 };
		public static final int h = 0;
		public static final int i = 1;
		/**
		 * k to q are positions 0 to 6 in j; l through q pick Attr.n through Attr.s in order.
		 */
		public static final int[] j = { 16842931, 2130969083, 2130969084, 2130969085, 2130969130, 2130969139, 2130969140 };
		public static final int k = 0;
		public static final int l = 1;
		public static final int m = 2;
		public static final int n = 3;
		public static final int o = 4;
		public static final int p = 5;
		public static final int q = 6;
		/**
		 * s to y are positions 0 to 6 in r; y picks 2130968999, which no Attr constant holds.
		 */
		public static final int[] r = { 2130968993, 2130968994, 2130968995, 2130968996, 2130968997, 2130968998, 2130968999 };
		public static final int s = 0;
		public static final int t = 1;
		public static final int u = 2;
		public static final int v = 3;
		public static final int w = 4;
		public static final int x = 5;
		public static final int y = 6;
		public static final int[] z = { 16844082, 16844083, 16844095, 16844143, 16844144, 2130968991, 2130969000, 2130969001, 2130969002, 2130969529 };

		private Styleable() {
		}

		/**
		 * A to J are positions 0 to 9 in z; F = 5 picks 2130968991 (Attr.c) and J = 9 picks
		 * 2130969529 (Attr.u).
		 */
		public static final int A = 0;
		public static final int B = 1;
		public static final int C = 2;
		public static final int D = 3;
		public static final int E = 4;
		public static final int F = 5;
		public static final int G = 6;
		public static final int H = 7;
		public static final int I = 8;
		public static final int J = 9;
		/**
		 * L to W are positions 0 to 11 in K's twelve entries.
		 */
		public static final int[] K = { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
		public static final int L = 0;
		public static final int M = 1;
		public static final int N = 2;
		public static final int O = 3;
		public static final int P = 4;
		public static final int Q = 5;
		public static final int R = 6;
		public static final int S = 7;
		public static final int T = 8;
		public static final int U = 9;
		public static final int V = 10;
		public static final int W = 11;
		/**
		 * Y and Z are positions 0 and 1 in X, whose first entry 16843173 also starts a.
		 */
		public static final int[] X = { 16843173, 16844052 };
		public static final int Y = 0;
		public static final int Z = 1;
	}
}
