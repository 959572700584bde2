/*
 * Screen for adding, editing or deleting one receiving address, opened for a result through the
 * companion start methods. The EXPRESS_ADD extra picks the mode: 1 loads an ExpressData from the
 * intent into the form and shows the edit controls, and any other value shows only the add button
 * with male preselected. Province, city and district names are kept in fields apart from the form,
 * filled either by the region picker or from the loaded record, and setExpressInfo copies them
 * with the form values into expressData before each insert or update. Each HomeViewModel result
 * observed with SUCCESS sets RESULT_OK and finishes, so the caller can refresh.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.contrarywind.interfaces.IPickerViewData
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.entity.ExpressData
import com.pelvitec.threemedicallinkage.module.home.vm.HomeViewModel
import com.pelvitec.threemedicallinkage.utils.COMMON_INTENT
import com.pelvitec.threemedicallinkage.utils.CommonUtils
import com.pelvitec.threemedicallinkage.utils.EXPRESS_ADD
import com.pelvitec.threemedicallinkage.utils.EXPRESS_INFO
import com.pelvitec.threemedicallinkage.utils.singleTop

/**
 * Desc:设置收货地址
 *
 */
class ExpressAddActivity : ViewModelActivity<HomeViewModel>() {
    /**
     * Mode flag read from the EXPRESS_ADD extra in initUI, with 0 when the extra is absent;
     * initData treats 1 as edit and every other value as add.
     */
    var isAdd: Int? = null
    // 收货信息
    var expressData: ExpressData? = null
    // 省
    var provinceName: String? = null
    // 市
    var cityName: String? = null
    // 区
    var areaName: String? = null

    // 选择地区
    private val areaOption: OptionsPickerView<IPickerViewData> by lazy {
        // Built on first click of the address field; the listener turns the three selected wheel
        // indices back into entities of getProvinceList(), so that list must have the same order
        // as the UI lists passed to setPicker, e.g. options (2,0,5) reads province 2, its city 0
        // and that city's district 5.
        OptionsPickerBuilder(this, OnOptionsSelectListener { options1, options2, options3, _ ->
            viewModel.getProvinceList()?.let {
                // Only the names are stored; they reach expressData later, when setExpressInfo
                // runs on add or save.
                val provinceEntity =  it[options1]
                val cityEntity = provinceEntity.cityList[options2]
                val areaEntity = cityEntity.areaList[options3]
                provinceName = provinceEntity.provinceName
                cityName = cityEntity.cityName
                areaName = areaEntity.areaName
                findViewById<TextView>(R.id.tv_express_address).text = "${provinceEntity.provinceName} ${cityEntity.cityName} ${areaEntity.areaName} "
            }
        })
            .setTitleText(getString(R.string.title_hint_address))
            .setTitleColor(
                ContextCompat.getColor(
                    this,
                    R.color.color_333333
                )
            )
            .setSubmitColor(
                ContextCompat.getColor(
                    this,
                    R.color.color_0BC3B7
                )
            )
            .setCancelColor(
                ContextCompat.getColor(
                    this,
                    R.color.color_999999
                )
            )
            .setTitleBgColor(
                ContextCompat.getColor(
                    this,
                    R.color.white
                )
            )
            .build()
    }

    /**
     * Layout the base activity inflates; every findViewById lookup below expects its ids.
     */
    override val layoutResId: Int = R.layout.activity_express_add

    /**
     * Uses the application-scoped AndroidViewModelFactory, so HomeViewModel is created with the
     * Application and kept across configuration changes of this activity.
     */
    override fun setViewModel(): HomeViewModel {
        val viewModelFactory = ViewModelProvider.AndroidViewModelFactory(application)
        return ViewModelProvider(this, viewModelFactory).get(HomeViewModel::class.java)
    }

    override fun initViewModel() {
        // Insert and update results are handled the same way: the base handler shows the status,
        // and only SUCCESS shows a toast, returns RESULT_OK and closes; other statuses keep the
        // screen open for another try.
        viewModel.addExpressData.observe(this, Observer {
            handlerResponseStatus(it.status,it.statusTip)
            when (it.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    toast(getString(R.string.get_success))
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                else -> {}
            }
        })
        viewModel.editExpressData.observe(this, Observer {
            handlerResponseStatus(it.status,it.statusTip)
            when (it.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    toast(getString(R.string.get_success))
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                else -> {}
            }
        })
        // Unlike the other two observers, success here finishes without a toast.
        viewModel.baseData.observe(this, Observer {
            handlerResponseStatus(it.status,it.statusTip)
            when (it.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                else -> {}
            }
        })
    }

    override fun initUI() {
        // initData reads isAdd and it is set only here, so initUI must run before initData.
        isAdd = intent.getIntExtra(EXPRESS_ADD, 0)
        findViewById<TextView>(R.id.tv_express_add).setOnClickListener {
            // Add mode always starts from a fresh ExpressData, so fields not set by setExpressInfo
            // keep their ExpressData defaults.
            expressData = ExpressData()
            setExpressInfo()
            viewModel.insertReceivingAddress(expressData)
        }
        findViewById<TextView>(R.id.tv_express_save).setOnClickListener {
            // Save reuses the record loaded from the intent, so fields such as its key are sent
            // back unchanged along with the edited values.
            setExpressInfo()
            viewModel.updateReceivingAddress(expressData)
        }
        findViewById<TextView>(R.id.tv_express_delete).setOnClickListener {
            viewModel.deleteReceivingAddress("${expressData?.T_BASE_RECEIVING_ADDRESS_GKEY}")
        }
        // The two sex buttons act as a pair: selecting one clears the other, and setExpressInfo
        // reads only the man button.
        findViewById<TextView>(R.id.tv_express_man).setOnClickListener {
            findViewById<TextView>(R.id.tv_express_man).isSelected = true
            findViewById<TextView>(R.id.tv_express_woman).isSelected = false
        }
        findViewById<TextView>(R.id.tv_express_woman).setOnClickListener {
            findViewById<TextView>(R.id.tv_express_man).isSelected = false
            findViewById<TextView>(R.id.tv_express_woman).isSelected = true
        }
        findViewById<TextView>(R.id.tv_express_address).setOnClickListener {
            // 隐藏键盘
            CommonUtils.hideSoftInputView(this)
            // The picker lists are set again on every open, so they reflect whatever the view
            // model holds at that moment.
            areaOption.setPicker(
                viewModel.getProvinceUIData()?.provinceUIList,
                viewModel.getProvinceUIData()?.cityUIList,
                viewModel.getProvinceUIData()?.areaUIList
            )
            areaOption.show()
        }
    }

    override fun initData() {
        // Region data is requested before the mode branch so the picker and its listener have
        // lists to read.
        viewModel.getProvinceFromAssets()
        when (isAdd) {
            1 -> {// 编辑
                // The record comes back as a Serializable and is cast; a missing extra gives null,
                // and then setExpressData and setExpressInfo change nothing.
                expressData = intent.getSerializableExtra(EXPRESS_INFO) as ExpressData?
                setExpressData()
                findViewById<LinearLayout>(R.id.ll_express_edit).visibility = View.VISIBLE
            }
            else -> {
                findViewById<TextView>(R.id.tv_express_add).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_express_man).isSelected = true
            }
        }
    }

    companion object {
        /**
         * Opens the screen for a result with request code COMMON_INTENT; a mode of 1 with this
         * overload has no record to edit.
         */
        fun start(context: Activity, isAdd: Int) {
            context.startActivityForResult(
                Intent(context, ExpressAddActivity::class.java)
                    .putExtra(EXPRESS_ADD, isAdd)
                    .singleTop(),
                COMMON_INTENT
            )
        }

        /**
         * Edit entry point that also passes the existing record under EXPRESS_INFO.
         */
        fun start(context: Activity, isAdd: Int,expressData: ExpressData) {
            context.startActivityForResult(
                Intent(context, ExpressAddActivity::class.java)
                    .putExtra(EXPRESS_ADD, isAdd)
                    .putExtra(EXPRESS_INFO, expressData)
                    .singleTop(),
                COMMON_INTENT
            )
        }
    }

    // 显示已有收货地址信息
    private fun setExpressData() {
        // 收件人
        findViewById<EditText>(R.id.et_express_addressee).setText(expressData?.T_BASE_RECEIVING_ADDRESS_NAME)
        // 联系方式
        findViewById<EditText>(R.id.et_express_mobile).setText(expressData?.T_BASE_RECEIVING_ADDRESS_PHONE)
        // 设置省市区名称
        provinceName = expressData?.T_BASE_RECEIVING_ADDRESS_PROVINCE
        // Seeding these fields means saving without reopening the picker keeps the record's
        // existing region.
        cityName = expressData?.T_BASE_RECEIVING_ADDRESS_CITY
        areaName = expressData?.T_BASE_RECEIVING_ADDRESS_DISTRICT
        // Shows the three stored names separated by spaces, the same format the picker listener
        // writes.
        findViewById<TextView>(R.id.tv_express_address).text = "${expressData?.T_BASE_RECEIVING_ADDRESS_PROVINCE} ${expressData?.T_BASE_RECEIVING_ADDRESS_CITY} ${expressData?.T_BASE_RECEIVING_ADDRESS_DISTRICT}"
        // 详细地址
        findViewById<EditText>(R.id.et_express_address_dt).setText(expressData?.T_BASE_RECEIVING_ADDRESS_DETAIL_ADDR)
        // 性别
        initSex(expressData?.T_BASE_RECEIVING_ADDRESS_SEX)
        // 默认收货地址
        findViewById<Switch>(R.id.sw_express_default).isChecked =
            expressData?.T_BASE_RECEIVING_ADDRESS_IS_DEFAULT == "1"
    }

    // 初始化性别
    private fun initSex(sex: String?) {
        // Codes "1" and "2" set the pair; any other value, or null, leaves both unselected.
        findViewById<TextView>(R.id.tv_express_man).isSelected = sex == "1"
        findViewById<TextView>(R.id.tv_express_woman).isSelected = sex == "2"
    }

    // 设置添加收货地址信息
    private fun setExpressInfo() {
        // Every write uses a safe call, so nothing is written while expressData is null.
        expressData?.T_BASE_RECEIVING_ADDRESS_NAME =
            findViewById<EditText>(R.id.et_express_addressee).text.toString()
        // Anything but a selected man button is stored as "2", including the case where neither
        // button is selected.
        expressData?.T_BASE_RECEIVING_ADDRESS_SEX =
            if (findViewById<TextView>(R.id.tv_express_man).isSelected) {
                "1"
            } else {
                "2"
            }
        expressData?.T_BASE_RECEIVING_ADDRESS_PHONE =
            findViewById<EditText>(R.id.et_express_mobile).text.toString()
        // These come from the fields rather than the address TextView, so in add mode they stay
        // null until the picker is used.
        expressData?.T_BASE_RECEIVING_ADDRESS_PROVINCE = provinceName
        expressData?.T_BASE_RECEIVING_ADDRESS_CITY = cityName
        expressData?.T_BASE_RECEIVING_ADDRESS_DISTRICT = areaName
        expressData?.T_BASE_RECEIVING_ADDRESS_DETAIL_ADDR =
            findViewById<EditText>(R.id.et_express_address_dt).text.toString()
        // The switch maps to "1" or "0", the same codes setExpressData compares with "1" when
        // loading.
        expressData?.T_BASE_RECEIVING_ADDRESS_IS_DEFAULT =
            if (findViewById<Switch>(R.id.sw_express_default).isChecked) {
                "1"
            } else {
                "0"
            }
    }
}
