package com.lansavo.app.utools;

/**
 * The disease self-check's choice tables and the current choices. Each table: row 0 the names shown,
 * row 1 the ids sent to the API, same column. The part columns are the "position" the body figures
 * send (head 0, chest 9, belly 10, waist 12, arm 13, shoulder 15, leg 16, pelvis 22, back 30).
 */
public class Constant {

	public static String[][] sex = { { "男", "女" }, { "1", "2" } };

	public static String[][] ages = {
			{ "1岁以下", "1-6岁", "7-12岁", "13-17岁", "18-29岁", "30-39岁", "40-49岁", "50-59岁", "60岁以上" },
			{ "1", "2", "3", "4", "5", "6", "7", "8", "9" } };

	public static String[][] pros = {
			{ "学生", "教师", "工人", "农民", "司机", "医务人员", "职员", "个体经营", "退休", "其他" },
			{ "1", "2", "3", "4", "5", "6", "7", "8", "9", "10" } };

	public static String[][] maleParts = {
			{ "头部", "眼部", "耳部", "鼻部", "口腔", "面部", "颈部", "咽喉", "乳房", "胸部", "腹部", "皮肤", "腰部", "上肢", "手部",
					"肩部", "下肢", "足部", "全身", "心理", "男性生殖", "排泄", "盆腔", "肛门", "淋巴", "骨骼", "关节", "血液", "毛发",
					"臀部", "背部" },
			{ "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19",
					"20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31" } };

	public static String[][] femaleParts = {
			{ "头部", "眼部", "耳部", "鼻部", "口腔", "面部", "颈部", "咽喉", "乳房", "胸部", "腹部", "皮肤", "腰部", "上肢", "手部",
					"肩部", "下肢", "足部", "全身", "心理", "女性生殖", "排泄", "盆腔", "肛门", "淋巴", "骨骼", "关节", "血液", "毛发",
					"臀部", "背部" },
			{ "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19",
					"20", "32", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31" } };

	/** The chosen ids (sex_select, age, pro) and the names shown for them (the *_index fields). */
	public static String sex_select, sex_select_index, age, age_index, pro, pro_index;
}
