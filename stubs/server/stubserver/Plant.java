// 应用服务器的替身（stand-in replacement of the app's server）：一座电站和按规则从电站数据生成的日发电序列
package stubserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Random;
import java.util.TreeMap;

import org.json.JSONObject;

class Plant {

	/** 一天：每15分钟一个点，06:00..18:00 共49点 */
	static class Day {
		double w;		// 天气系数 0.25..1
		double temp;	// 日均温度 °C
		double e;		// 发电量 kWh（今天只算到此刻）
		double self;	// 自用电量 kWh
		double h;		// 斜面辐射量 kWh/m²
		double maxP;	// 最大出力 kW
		int done;		// 已过去的点数
		double[] p = new double[49], g = new double[49], t = new double[49]; // 实际功率 kW、辐照 kW/m²、理论功率 kW
	}

	final JSONObject js;
	final String id, name;
	final double cap, lat, ratio;
	final LocalDate start;
	final int patrolDays;

	Plant(JSONObject js) throws Exception {
		this.js = js;
		id = js.getString("psID");
		name = js.getString("name");
		cap = js.getDouble("instCapacity");
		lat = js.getDouble("latitude");
		ratio = js.getDouble("selfUseRatio");
		start = LocalDate.parse(js.getString("startDate"));
		patrolDays = js.getInt("patrolDays");
	}

	/** 某天的数据，由电站编号和日期决定；今天的只累计到 now */
	Day day(LocalDate d, LocalDateTime now) {
		long z = id.hashCode() * 1000003L + d.toEpochDay(); // 打散相邻的种子
		z = (z ^ (z >>> 33)) * 0xff51afd7ed558ccdL;
		z = (z ^ (z >>> 33)) * 0xc4ceb9fe1a85ec53L;
		Random r = new Random(z ^ (z >>> 33));
		double season = Math.sin(2 * Math.PI * (d.getDayOfYear() - 80) / 365.0);
		double clear = 4.6 + 1.6 * season + (lat - 30) * 0.05; // 晴天日辐射 kWh/m²
		Day x = new Day();
		x.w = 0.25 + 0.75 * Math.sqrt(r.nextDouble());
		double pr = 0.76 + 0.08 * r.nextDouble();
		x.temp = 17 + 12 * season - (lat - 30) * 0.8 + 4 * (r.nextDouble() - 0.5);
		double[] s = new double[49];
		double sum = 0, sum0 = 0;
		for (int k = 0; k < 49; k++) {
			double b = Math.sin(Math.PI * k / 48);
			s[k] = b * (1 + (1 - x.w) * (r.nextDouble() - 0.5));
			sum += s[k];
			sum0 += b;
		}
		x.done = d.isBefore(now.toLocalDate()) ? 49
				: Math.max(0, Math.min(49, Math.floorDiv(now.getHour() * 60 + now.getMinute() - 360, 15) + 1));
		double full = cap * clear * x.w * pr;
		for (int k = 0; k < 49; k++) {
			x.p[k] = full * s[k] / (0.25 * sum);
			x.g[k] = x.p[k] / (cap * pr);
			x.t[k] = cap * clear * 0.82 * Math.sin(Math.PI * k / 48) / (0.25 * sum0);
			if (k < x.done) {
				x.h += x.g[k] * 0.25;
				x.maxP = Math.max(x.maxP, x.p[k]);
			}
		}
		x.e = Math.round(cap * pr * x.h * 10) / 10.0;
		x.self = Math.round(x.e * ratio * 10) / 10.0;
		return x;
	}

	/** 按日(level 0, y年m月的"dd")、月(1, y年的"MM")、年(2, "yyyy")汇总到今天：{发电量, 辐射量, 自用电量} */
	TreeMap<String, double[]> sums(int level, int y, int m, LocalDateTime now) {
		LocalDate today = now.toLocalDate(), from = start, to = today;
		if (level < 2) {
			LocalDate a = level == 0 ? LocalDate.of(y, m, 1) : LocalDate.of(y, 1, 1);
			LocalDate b = (level == 0 ? a.plusMonths(1) : a.plusYears(1)).minusDays(1);
			from = a.isAfter(start) ? a : start;
			to = b.isBefore(today) ? b : today;
		}
		TreeMap<String, double[]> out = new TreeMap<String, double[]>();
		for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
			String k = level == 0 ? two(d.getDayOfMonth()) : level == 1 ? two(d.getMonthValue()) : String.valueOf(d.getYear());
			double[] v = out.get(k);
			if (v == null)
				out.put(k, v = new double[3]);
			Day x = day(d, now);
			v[0] += x.e;
			v[1] += x.h;
			v[2] += x.self;
		}
		return out;
	}

	boolean isPatrol(LocalDate d) {
		return !d.isBefore(start) && ChronoUnit.DAYS.between(start, d) % patrolDays == 0;
	}

	/** 最近一次巡检日（未投运时为 null） */
	LocalDate lastPatrol(LocalDate today) {
		if (today.isBefore(start))
			return null;
		return start.plusDays(ChronoUnit.DAYS.between(start, today) / patrolDays * patrolDays);
	}

	static String two(int n) {
		return n < 10 ? "0" + n : String.valueOf(n);
	}

	/** 天气序号：0 晴、1 多云、2 阴、3 小雨 */
	static int weather(double w) {
		return w >= 0.85 ? 0 : w >= 0.6 ? 1 : w >= 0.4 ? 2 : 3;
	}
}
