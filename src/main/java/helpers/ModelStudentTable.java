package helpers;

/**
 * One student of a section, as the platform page reads it from the database.
 */
public class ModelStudentTable {

    private final int id;
    private final String studentName;
    private final int classSectionId;

    public ModelStudentTable(int id, String studentName, int classSectionId) {
        this.id = id;
        this.studentName = studentName;
        this.classSectionId = classSectionId;
    }

    public int getId() {
        return id;
    }

    public String getStudentName() {
        return studentName;
    }

    public int getClassSectionId() {
        return classSectionId;
    }
}
