package taldarel.application.settings.clientSelect

import androidx.fragment.app.Fragment

class ClientSelectDashboardFragment : Fragment()
