/*
 * Holds one medical insurance settlement record as a flat, immutable Kotlin data class with no
 * logic of its own. Money amounts and ratios are Double, a few counts and years are Int, and
 * identifiers, codes, flags, names and dates are all String, so no parsing, range check or date
 * validation happens here. Every property is a non-null val with no default, so creating an
 * instance means supplying all of them. The equals, hashCode, toString, copy and componentN
 * functions are generated from the full constructor list.
 */
package com.pelvitec.threemedicallinkage.module.mine.entity

/**
 * The generated equals and hashCode compare every property, so two records that differ in any one
 * field, even a change timestamp or remark, are not equal. The generated toString prints every
 * field, including the name, phone and social security number strings. Positional construction and
 * component1 to componentN follow declaration order, so inserting or reordering a parameter
 * silently shifts any positional call or destructuring that uses them. Use named arguments or copy
 * with named parameters to change a few fields. Count-like values are not typed alike: the
 * cumulative count, hospitalization count and deleted marker are Double, while the two this-year
 * totals are Int. Sums of Double amounts are binary floating point, so 0.1 + 0.2 yields
 * 0.30000000000000004, and totals compared with == may not match exactly. The empty class body
 * adds no members beyond those generated.
 */
data class MedicalResultData(
    /**
     * 受理号码
     */
    val T_BASE_MEDICAL_INSURANCE_SET_ACCEPTANCE_NO: String,
    /**
     * 个人账户余额
     */
    val T_BASE_MEDICAL_INSURANCE_SET_ACCOUNT_BALANCE: Double,
    /**
     * 个人账户支付
     */
    val T_BASE_MEDICAL_INSURANCE_SET_ACCOUNT_PAYMENT: Double,
    /**
     * 入院时间
     */
    val T_BASE_MEDICAL_INSURANCE_SET_ADMISSION_DATE: String,
    /**
     * 入院疾病
     */
    val T_BASE_MEDICAL_INSURANCE_SET_ADMISSION_DISEASE_1: String,
    /**
     * 患者年龄
     */
    val T_BASE_MEDICAL_INSURANCE_SET_AGE: Int,
    /**
     * 审核扣款金额
     */
    val T_BASE_MEDICAL_INSURANCE_SET_AUDIT_DEDUCTION_AMOUNT: Double,
    /**
     * 基本药物支付合计
     */
    val T_BASE_MEDICAL_INSURANCE_SET_BASIC_DRUGS_TOTAL_PAYMENT: Double,
    /**
     * 基本药物个人账户支付
     */
    val T_BASE_MEDICAL_INSURANCE_SET_BASIC_DRUG_ACCOUNT_PAYMENT: Double,
    /**
     * 基本药物支付金额
     */
    val T_BASE_MEDICAL_INSURANCE_SET_BASIC_DRUG_PAYMENT: Double,
    /**
     * 基本药物大额支付
     */
    val T_BASE_MEDICAL_INSURANCE_SET_BASIC_DRUG_PAYMENT_LARGE: Double,
    /**
     * 符合基本医疗费用
     */
    val T_BASE_MEDICAL_INSURANCE_SET_BASIC_MEDICAL_EXPENSES: Double,
    /**
     * 业务周期号
     */
    val T_BASE_MEDICAL_INSURANCE_SET_BUSINESS_CYCLE_NO: String,
    /**
     * 按段支付
     */
    val T_BASE_MEDICAL_INSURANCE_SET_BY_SECTIONS: Double,
    /**
     * 现金支付
     */
    val T_BASE_MEDICAL_INSURANCE_SET_CASH_PAYMENT: Double,
    /**
     * 医护人员类别
     */
    val T_BASE_MEDICAL_INSURANCE_SET_CATEGORY_OF_MEDICAL_PERSONNEL: String,
    /**
     * 数据最后修改时间
     */
    val T_BASE_MEDICAL_INSURANCE_SET_CHANGED: String,
    /**
     * 数据最后修改人
     */
    val T_BASE_MEDICAL_INSURANCE_SET_CHANGER: String,
    /**
     * 民政就医类型
     */
    val T_BASE_MEDICAL_INSURANCE_SET_CIVIL_AFFAIRS_TREATMENT_TYPE: String,
    /**
     * 公务员补助个人支付
     */
    val T_BASE_MEDICAL_INSURANCE_SET_CIVIL_SERVANT_SUBSIDY_PAYMENT: Double,
    /**
     * 公务员个人支付
     */
    val T_BASE_MEDICAL_INSURANCE_SET_CIVIL_SERVICE_PAYMENT: Double,
    /**
     * 乙类药品
     */
    val T_BASE_MEDICAL_INSURANCE_SET_CLASS_B_DRUGS: String,
    /**
     * 乙类耗材
     */
    val T_BASE_MEDICAL_INSURANCE_SET_CLASS_B_MATERIAL: String,
    /**
     * 乙类自理
     */
    val T_BASE_MEDICAL_INSURANCE_SET_CLASS_B_SELF_CARE: String,
    /**
     * 公司名称
     */
    val T_BASE_MEDICAL_INSURANCE_SET_COMPANY_NAME: String,
    /**
     * 创建时间
     */
    val T_BASE_MEDICAL_INSURANCE_SET_CREATED: String,
    /**
     * 创建者
     */
    val T_BASE_MEDICAL_INSURANCE_SET_CREATOR: String,
    /**
     * 累计次数
     */
    val T_BASE_MEDICAL_INSURANCE_SET_CUMULATIVE_NUMBER: Double,
    /**
     * 科室
     */
    val T_BASE_MEDICAL_INSURANCE_SET_DEPARTMENT: String,
    /**
     * 第一诊断名称
     */
    val T_BASE_MEDICAL_INSURANCE_SET_DIAGNOSIS_NAME_1: String,
    /**
     * 诊疗项目费用
     */
    val T_BASE_MEDICAL_INSURANCE_SET_DIAGNOSIS_PROJECT_COST: Double,
    /**
     * 出院时间
     */
    val T_BASE_MEDICAL_INSURANCE_SET_DISCHARGE_DATE: String,
    /**
     * 第一诊断代码
     */
    val T_BASE_MEDICAL_INSURANCE_SET_DISEASE_DIAGNOSIS_CODE_1: String,
    /**
     * 单据编号
     */
    val T_BASE_MEDICAL_INSURANCE_SET_DOCUMENT_NO: String,
    /**
     * 药品费用
     */
    val T_BASE_MEDICAL_INSURANCE_SET_DRUG_EXPENSES: Double,
    /**
     * 职工自付
     */
    val T_BASE_MEDICAL_INSURANCE_SET_EMPLOYEES_SELF: Double,
    /**
     * 进入费
     */
    val T_BASE_MEDICAL_INSURANCE_SET_ENTRY_COST: Double,
    /**
     * 基本药物费用
     */
    val T_BASE_MEDICAL_INSURANCE_SET_ESSENTIAL_DRUGS_COST: Double,
    /**
     * 在范围内费用
     */
    val T_BASE_MEDICAL_INSURANCE_SET_EXPENSES_WITHIN_THE_SCOPE: Double,
    /**
     * 结算费用发生年度
     */
    val T_BASE_MEDICAL_INSURANCE_SET_EXPENSES_YEAR: Int,
    /**
     * 年度跨越标记
     */
    val T_BASE_MEDICAL_INSURANCE_SET_GATE_OVER_MARK: String,
    /**
     * 性别
     */
    val T_BASE_MEDICAL_INSURANCE_SET_GENER: String,
    /**
     * 主键编码
     */
    val T_BASE_MEDICAL_INSURANCE_SET_GKEY: String,
    /**
     * 经办人
     */
    val T_BASE_MEDICAL_INSURANCE_SET_HANDLED_BY: String,
    /**
     * 医院住院预交金
     */
    val T_BASE_MEDICAL_INSURANCE_SET_HOSPITAL_ADVANCE_PAYMENT: Double,
    /**
     * 医院级别
     */
    val T_BASE_MEDICAL_INSURANCE_SET_HOSPITAL_GRADE: String,
    /**
     * 参保机构编码
     */
    val T_BASE_MEDICAL_INSURANCE_SET_INSURED_ORGANIZATION_CODE: String,
    /**
     * 是否删除
     */
    val T_BASE_MEDICAL_INSURANCE_SET_IS_DELETED: Double,
    /**
     * 大额进入费
     */
    val T_BASE_MEDICAL_INSURANCE_SET_LARGE_ENTRY_FEE: Double,
    /**
     * 大额支付金额
     */
    val T_BASE_MEDICAL_INSURANCE_SET_LARGE_PAYMENT: Double,
    /**
     * 大额自负金额
     */
    val T_BASE_MEDICAL_INSURANCE_SET_LARGE_SELF_PAYMENT: Double,
    /**
     * 材料自付
     */
    val T_BASE_MEDICAL_INSURANCE_SET_MATERIALS_SELF: Double,
    /**
     * 医用材料费
     */
    val T_BASE_MEDICAL_INSURANCE_SET_MATERIAL_COST: Double,
    /**
     * 机构代码
     */
    val T_BASE_MEDICAL_INSURANCE_SET_MECHANISM_CODE: String,
    /**
     * 医疗救助金额
     */
    val T_BASE_MEDICAL_INSURANCE_SET_MEDICAL_ASSISTANCE_PAYMENT: Double,
    /**
     * 医疗困难类型
     */
    val T_BASE_MEDICAL_INSURANCE_SET_MEDICAL_DIFFICULTIES_TYPE: String,
    /**
     * 医疗费用
     */
    val T_BASE_MEDICAL_INSURANCE_SET_MEDICAL_EXPENSES: Double,
    /**
     * 医疗费总额
     */
    val T_BASE_MEDICAL_INSURANCE_SET_MEDICAL_EXPENSES_TOTAL: Double,
    /**
     * 医疗类别
     */
    val T_BASE_MEDICAL_INSURANCE_SET_MEDICAL_TREATMENT_TYPE: String,
    /**
     * 符合基本医疗费用
     */
    val T_BASE_MEDICAL_INSURANCE_SET_MEET_BASIC_MEDICAL_EXPENSES: Double,
    /**
     * 姓名
     */
    val T_BASE_MEDICAL_INSURANCE_SET_NAME: String,
    /**
     * 下一年度标识
     */
    val T_BASE_MEDICAL_INSURANCE_SET_NEXT_YEAR_FLAG: String,
    /**
     * 机构名称
     */
    val T_BASE_MEDICAL_INSURANCE_SET_ORG_NAME: String,
    /**
     * 其他基金支付合计
     */
    val T_BASE_MEDICAL_INSURANCE_SET_OTHER_FUND_PAYMENTS: Double,
    /**
     * 统筹支付
     */
    val T_BASE_MEDICAL_INSURANCE_SET_OVERALL_PAYMENT: Double,
    /**
     * 统筹比例
     */
    val T_BASE_MEDICAL_INSURANCE_SET_OVERALL_RATIO: Double,
    /**
     * 账户支付
     */
    val T_BASE_MEDICAL_INSURANCE_SET_PAYMENT_ACCOUNT: Double,
    /**
     * 个人账户本年支付合计
     */
    val T_BASE_MEDICAL_INSURANCE_SET_PAYMENT_ACCOUNT_THIS_YEAR: Int,
    /**
     * 支付金额
     */
    val T_BASE_MEDICAL_INSURANCE_SET_PAYMENT_AMOUNT: Double,
    /**
     * 支付标准
     */
    val T_BASE_MEDICAL_INSURANCE_SET_PAYMENT_STANDARD: Double,
    /**
     * 支付标准合计
     */
    val T_BASE_MEDICAL_INSURANCE_SET_PAYMENT_STANDARD_TOTAL: Double,
    /**
     * 支付状态
     */
    val T_BASE_MEDICAL_INSURANCE_SET_PAYMENT_STATUS: String,
    /**
     * 支付年度
     */
    val T_BASE_MEDICAL_INSURANCE_SET_PAYMENT_YEAR: Int,
    /**
     * 个人管理编码
     */
    val T_BASE_MEDICAL_INSURANCE_SET_PERSONAL_MANAGEMENT_CODE: String,
    /**
     * 个人自付
     */
    val T_BASE_MEDICAL_INSURANCE_SET_PERSONAL_SELF_PAYMENT: Double,
    /**
     * 人员证卡标识
     */
    val T_BASE_MEDICAL_INSURANCE_SET_PERSONNEL_CARD_SIGN: String,
    /**
     * 电话
     */
    val T_BASE_MEDICAL_INSURANCE_SET_PHONE_NUMBER: String,
    /**
     * 统筹区域编码
     */
    val T_BASE_MEDICAL_INSURANCE_SET_PLANNING_AREA_CODE: String,
    /**
     * 产前检查费用
     */
    val T_BASE_MEDICAL_INSURANCE_SET_PRENATAL_EXAMINATION_FEE: Double,
    /**
     * PSAM卡序列号
     */
    val T_BASE_MEDICAL_INSURANCE_SET_PSAM_NUMBER: String,
    /**
     * 公务员类别
     */
    val T_BASE_MEDICAL_INSURANCE_SET_PUBLIC_SECTOR: String,
    /**
     * 补贴-公务员统筹
     */
    val T_BASE_MEDICAL_INSURANCE_SET_PUBLIC_SUBSIDY: Double,
    /**
     * 补贴-公务员统筹支付
     */
    val T_BASE_MEDICAL_INSURANCE_SET_PUBLIC_SUBSIDY_PAYMENT: Double,
    /**
     * 公务员补充支付
     */
    val T_BASE_MEDICAL_INSURANCE_SET_PUBLIC_SUPPLEMENTARY_PAYMENT: Double,
    /**
     * 公务员统筹支付 (S 支付)
     */
    val T_BASE_MEDICAL_INSURANCE_SET_PUBLIC_S_PAYMENT_CIVIL: Double,
    /**
     * 公务员统筹支付 (T 支付)
     */
    val T_BASE_MEDICAL_INSURANCE_SET_PUBLIC_T_PAYMENT_CIVIL: Double,
    /**
     * 读卡器编号
     */
    val T_BASE_MEDICAL_INSURANCE_SET_READER_NUMBER: String,
    /**
     * 报销金额
     */
    val T_BASE_MEDICAL_INSURANCE_SET_REIMBURSEMENT: Double,
    /**
     * 报销费用
     */
    val T_BASE_MEDICAL_INSURANCE_SET_REIMBURSEMENT_COST: Double,
    /**
     * 报销标志
     */
    val T_BASE_MEDICAL_INSURANCE_SET_REIMBURSEMENT_FLAG: String,
    /**
     * 报销支付
     */
    val T_BASE_MEDICAL_INSURANCE_SET_REIMBURSEMENT_PAYMENT: Double,
    /**
     * 备注
     */
    val T_BASE_MEDICAL_INSURANCE_SET_REMARKS: String,
    /**
     * 补贴-二次结算
     */
    val T_BASE_MEDICAL_INSURANCE_SET_SECONDARY_SUBSIDY: Double,
    /**
     * 补贴-二次结算支付
     */
    val T_BASE_MEDICAL_INSURANCE_SET_SECONDARY_SUBSIDY_PAYMENT2: Double,
    /**
     * 补贴-二次费用
     */
    val T_BASE_MEDICAL_INSURANCE_SET_SECOND_EXPENSE: Double,
    /**
     * 自费费用
     */
    val T_BASE_MEDICAL_INSURANCE_SET_SELF_EXPENSE: Double,
    /**
     * 个人自付金额
     */
    val T_BASE_MEDICAL_INSURANCE_SET_SELF_PAYMENT_AMOUNT: Double,
    /**
     * 自付封顶金额
     */
    val T_BASE_MEDICAL_INSURANCE_SET_SELF_PAYMENT_TOP_AMOUNT: Double,
    /**
     * 结算日期
     */
    val T_BASE_MEDICAL_INSURANCE_SET_SETTLEMENT_DATE: String,
    /**
     * 结算信息 ID
     */
    val T_BASE_MEDICAL_INSURANCE_SET_SETTLEMENT_INFORMATION_ID: String,
    /**
     * 结算医疗类别
     */
    val T_BASE_MEDICAL_INSURANCE_SET_SETTLEMENT_MEDICAL_CATEGORY: String,
    /**
     * 结算年度
     */
    val T_BASE_MEDICAL_INSURANCE_SET_SETTLEMENT_YEAR: String,
    /**
     * 单病种限额
     */
    val T_BASE_MEDICAL_INSURANCE_SET_SINGLE_DISEASE_LIMIT: Double,
    /**
     * 社会保障号码
     */
    val T_BASE_MEDICAL_INSURANCE_SET_SOCIAL_SECURITY_NUMBER: String,
    /**
     * 标准合计
     */
    val T_BASE_MEDICAL_INSURANCE_SET_STANDARDS_TOTAL: Double,
    /**
     * 标准床位费
     */
    val T_BASE_MEDICAL_INSURANCE_SET_STANDARD_BED_FEE: Double,
    /**
     * 补贴支付
     */
    val T_BASE_MEDICAL_INSURANCE_SET_SUBSIDY_PAYMENT: Double,
    /**
     * 补贴自负
     */
    val T_BASE_MEDICAL_INSURANCE_SET_SUBSIDY_SELF_PAYMENT: Double,
    /**
     * 住院次数
     */
    val T_BASE_MEDICAL_INSURANCE_SET_TIMES_OF_HOSPITALIZATION: Double,
    /**
     * 医疗总费用
     */
    val T_BASE_MEDICAL_INSURANCE_SET_TOTAL_MEDICAL_EXPENSES: Double,
    /**
     * 支付合计
     */
    val T_BASE_MEDICAL_INSURANCE_SET_TOTAL_PAYMENT: Double,
    /**
     * 报销总额
     */
    val T_BASE_MEDICAL_INSURANCE_SET_TOTAL_REIMBURSEMENT_AMOUNT: Double,
    /**
     * 本年度合计
     */
    val T_BASE_MEDICAL_INSURANCE_SET_TOTAL_THIS_YEAR: Int,
    /**
     * 交易流水号
     */
    val T_BASE_MEDICAL_INSURANCE_SET_TRANSACTION_SERIAL_NUMBER: String,
    /**
     * 有效标志
     */
    val T_BASE_MEDICAL_INSURANCE_SET_VALID_FLAG: String,
    /**
     * 版本号
     */
    val T_BASE_MEDICAL_INSURANCE_SET_VERSION: String,
    /**
     * 就诊信息 ID
     */
    val T_BASE_MEDICAL_INSURANCE_SET_VISIT_INFORMATION_ID: String,
    /**
     * 就诊流水号
     */
    val T_BASE_MEDICAL_INSURANCE_SET_VISIT_SERIAL_NUMBER: String) {
}
