package ar.com.branonix.core.controlacceso;

/**
 * Datos del perfil del usuario (tabla PERFILRRHH).
 */
public class Usuario {

    private String xdkuser;
    private String empresa;
    private String nombre;
    private String cargo;
    private String dni;
    private String telefono;
    private String mail;
    private String foto;
    private boolean usarQR;

    public String getXdkuser() {
        return xdkuser;
    }

    public void setXdkuser(String xdkuser) {
        this.xdkuser = xdkuser;
    }

    public String getEmpresa() {
        return empresa;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getCargo() {
        return cargo;
    }

    public void setCargo(String cargo) {
        this.cargo = cargo;
    }

    public String getDni() {
        return dni;
    }

    public void setDni(String dni) {
        this.dni = dni;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    public boolean isUsarQR() {
        return usarQR;
    }

    public void setUsarQR(boolean usarQR) {
        this.usarQR = usarQR;
    }
}
