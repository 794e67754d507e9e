package unnamed;

public class CustomerDetails {
    @JsonField
    @JsonKey(value = "TransactionRefNo") private String transactionRefNo;
    @JsonField
    @JsonKey(value = "QueryRefNo") private String queryRefNo;
    @JsonField
    @JsonKey(value = "ProductCode") private String productCode;
    @JsonField
    @JsonKey(value = "Name") private String name;
    @JsonField
    @JsonKey(value = "FirstName") private String firstName;
    @JsonField
    @JsonKey(value = "MiddleName") private Object middleName;
    @JsonField
    @JsonKey(value = "LastName") private String lastName;
    @JsonField
    @JsonKey(value = "Gender") private String gender;
    @JsonField
    @JsonKey(value = "Mobile") private String mobile;
    @JsonField
    @JsonKey(value = "Email") private String email;
    @JsonField
    @JsonKey(value = "Address1") private String address1;
    @JsonField
    @JsonKey(value = "Address2") private String address2;
    @JsonField
    @JsonKey(value = "MotherMaidenName") private Object motherMaidenName;
    @JsonField
    @JsonKey(value = "City") private String city;
    @JsonField
    @JsonKey(value = "State") private String state;
    @JsonField
    @JsonKey(value = "PinCode") private String pinCode;
    @JsonField
    @JsonKey(value = "DateOfBirth") private String dateOfBirth;
    @JsonField
    @JsonKey(value = "TransactionStatus") private String transactionStatus;
    @JsonField
    @JsonKey(value = "AvailLimit") private String availLimit;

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
