package com.pelvitec.threemedicallinkage.module.home.entity

import com.pelvitec.lib.http.BaseResponse

// Reply of nps-auth/frm/selectDepartmentByOrgGkey
class DepartmentResponse : BaseResponse()
