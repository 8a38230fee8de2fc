package obvaria.badshah.gurbanishabadsangeet.constructors

// One option of the home screen's list
data class OptionsData(val name: String)
