package adapter;

/**
 * The JSON answer of CreatePdf.php: statusCode 200 with the link of the made PDF, or an error.
 */
public class PdfResponse {

    private int statusCode;
    private String downloadLink;
    private String error;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public void setDownloadLink(String downloadLink) {
        this.downloadLink = downloadLink;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
