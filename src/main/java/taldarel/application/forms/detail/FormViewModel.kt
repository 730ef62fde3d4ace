/*
 * Holds the form whose name and page the form dialog shows.
 */
package taldarel.application.forms.detail

import androidx.lifecycle.ViewModel
import taldarel.model.AdminForm

class FormViewModel(val item: AdminForm) : ViewModel()
