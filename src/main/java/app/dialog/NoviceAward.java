package app.dialog;

/**
 * One entry of config_data.novice_award_list, shown in the new-user guide.
 */
public class NoviceAward {

    private String icon;
    private String name;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
