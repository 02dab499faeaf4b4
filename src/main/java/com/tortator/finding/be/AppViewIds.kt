package com.tortator.finding.be

// The view ids that the adapters and activities name through AppViewIds.Ids.
object AppViewIds {
    object Ids {
        val btnAdv = R.id.btnAdv
        val btnBgn = R.id.btnBgn
        val btnChangeCategory = R.id.btnChangeCategory
        val btnInter = R.id.btnInter
        val btnItem = R.id.btnItem
        val drawerMain = R.id.drawerMain
        val imgIconApp = R.id.imgIconApp
        val navigationMain = R.id.navigationMain
        val questionProgress = R.id.questionProgress
        val resultProgress = R.id.resultProgress
        val toolbar = R.id.toolbar
        val toolbarPracticeTest = R.id.toolbarPracticeTest
        val tvAppName = R.id.tvAppName
        val txtCorrectAns = R.id.txtCorrectAns
        val txtHeader = R.id.txtHeader
        val txtLevel = R.id.txtLevel
        val txtName = R.id.txtName
        val txtProgress = R.id.txtProgress
        val txtQuestion = R.id.txtQuestion
        val txtResult = R.id.txtResult
        val txtUserAns = R.id.txtUserAns
    }
}
