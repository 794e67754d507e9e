/*
 * Carries a customer's identity, contact, address and limit data as Gson maps it from a JSON
 * payload keyed by the annotated names. Only setters are shown; Gson fills the fields by
 * reflection, and a key missing from the payload leaves its field null.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CustomerDetails {
    /**
     * Reference numbers are held as strings, so Gson copies the JSON text as is rather than
     * converting it to a number type.
     */
    @Expose
    @SerializedName(value = "TransactionRefNo") private String transactionRefNo;
    @Expose
    @SerializedName(value = "QueryRefNo") private String queryRefNo;
    @Expose
    @SerializedName(value = "ProductCode") private String productCode;
    @Expose
    @SerializedName(value = "Name") private String name;
    @Expose
    @SerializedName(value = "FirstName") private String firstName;
    /**
     * MiddleName is typed Object, so Gson keeps whatever JSON type arrives: null, a String, a
     * Double for any number, or a map or list for nested JSON. Callers must check the type before
     * treating it as text.
     */
    @Expose
    @SerializedName(value = "MiddleName") private Object middleName;
    @Expose
    @SerializedName(value = "LastName") private String lastName;
    @Expose
    @SerializedName(value = "Gender") private String gender;
    @Expose
    @SerializedName(value = "Mobile") private String mobile;
    @Expose
    @SerializedName(value = "Email") private String email;
    @Expose
    @SerializedName(value = "Address1") private String address1;
    @Expose
    @SerializedName(value = "Address2") private String address2;
    /**
     * MotherMaidenName follows the same Object rule as MiddleName.
     */
    @Expose
    @SerializedName(value = "MotherMaidenName") private Object motherMaidenName;
    @Expose
    @SerializedName(value = "City") private String city;
    @Expose
    @SerializedName(value = "State") private String state;
    @Expose
    @SerializedName(value = "PinCode") private String pinCode;
    /**
     * DateOfBirth is stored as raw text; no parsing or format check happens here.
     */
    @Expose
    @SerializedName(value = "DateOfBirth") private String dateOfBirth;
    @Expose
    @SerializedName(value = "TransactionStatus") private String transactionStatus;
    /**
     * AvailLimit is text too, so any arithmetic on the limit needs an explicit parse by the
     * caller.
     */
    @Expose
    @SerializedName(value = "AvailLimit") private String availLimit;

    /**
     * The Object setters accept any value, including null, without conversion.
     */
    public void setMiddleName(Object middleName) {
        this.middleName = middleName;
    }

    public void setTransactionRefNo(String transactionRefNo) {
        this.transactionRefNo = transactionRefNo;
    }

    public void setMotherMaidenName(Object motherMaidenName) {
        this.motherMaidenName = motherMaidenName;
    }

    public void setQueryRefNo(String queryRefNo) {
        this.queryRefNo = queryRefNo;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setTransactionStatus(String transactionStatus) {
        this.transactionStatus = transactionStatus;
    }

    public void setAvailLimit(String availLimit) {
        this.availLimit = availLimit;
    }
}
